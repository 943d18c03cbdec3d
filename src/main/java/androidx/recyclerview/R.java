package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    public static final int fastScrollEnabled = 2130968988;

    public static final int fastScrollHorizontalThumbDrawable = 2130968989;

    public static final int fastScrollHorizontalTrackDrawable = 2130968990;

    public static final int fastScrollVerticalThumbDrawable = 2130968991;

    public static final int fastScrollVerticalTrackDrawable = 2130968992;

    public static final int layoutManager = 2130969135;

    public static final int recyclerViewStyle = 2130969422;

    public static final int reverseLayout = 2130969427;

    public static final int spanCount = 2130969492;

    public static final int stackFromEnd = 2130969504;

    private attr() {}
  }

  public static final class dimen {
    public static final int fastscroll_default_thickness = 2131166121;

    public static final int fastscroll_margin = 2131166122;

    public static final int fastscroll_minimum_range = 2131166123;

    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131166131;

    public static final int item_touch_helper_swipe_escape_max_velocity = 2131166132;

    public static final int item_touch_helper_swipe_escape_velocity = 2131166133;

    private dimen() {}
  }

  public static final class id {
    public static final int item_touch_helper_previous_elevation = 2131362163;

    private id() {}
  }

  public static final class styleable {
    public static final int RecyclerView_android_clipToPadding = 1;

    public static final int RecyclerView_android_descendantFocusability = 2;

    public static final int RecyclerView_android_orientation = 0;

    public static final int RecyclerView_fastScrollEnabled = 3;

    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;

    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;

    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;

    public static final int RecyclerView_layoutManager = 8;

    public static final int RecyclerView_reverseLayout = 9;

    public static final int RecyclerView_spanCount = 10;

    public static final int RecyclerView_stackFromEnd = 11;

    public static final int[] RecyclerView;

    static {
      RecyclerView = new int[] {16842948, 16842987, 16842993, 2130968988, 2130968989, 2130968990, 2130968991, 2130968992, 2130969135, 2130969427, 2130969492, 2130969504};
    }

    private styleable() {}
  }
}
