package com.dm.apps.cameratranslator.rs.classes;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dm.apps.cameratranslator.rs.Constants;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Translates one sentence through the online service whose URL template is Constants.dataProvider
 * ("**" from code, "$$" to code, "##" URL-encoded text). The listener gets the translation on the
 * main thread, or "" when the service gives none; error_message then keeps the service's reason.
 */
public class Translator extends AsyncTask<String, Void, String> {

    public interface TranslateListener {
        void onGetTranslation(String translation);
    }

    Context context;
    TranslateListener translateListener;
    String sentence, from_code, to_code;
    String error_message;

    public Translator(Context context, TranslateListener translateListener) {
        this.context = context;
        this.translateListener = translateListener;
    }

    public void getTranslation(String sentence, String fromCode, String toCode) {
        this.sentence = sentence;
        this.from_code = fromCode;
        this.to_code = toCode;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            if (Constants.dataProvider.equals("")) {
                Constants.dataProvider = FileIOUtils.getDData(context);
            }
            String url = Constants.dataProvider.replace("**", from_code).replace("$$", to_code)
                    .replace("##", URLEncoder.encode(sentence, "UTF-8"));

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = FileIOUtils.readText(in);
            in.close();
            connection.disconnect();

            JSONObject json = new JSONObject(body);
            if (json.optInt("responseStatus") == 200) {
                return json.getJSONObject("responseData").getString("translatedText");
            }
            // The service answers e.g. {"code": 400, "explanation": "That pair is not installed"}
            error_message = json.optString("explanation", null);
        } catch (Exception e) {
            Log.e("Translator", "Translation failed", e);
        }
        return "";
    }

    @Override
    protected void onPostExecute(String translation) {
        translateListener.onGetTranslation(translation);
    }
}
