package androidx.cardview;

public final class R {

  private R() {
  }

  public static final class attr {
    /** 背景颜色 **/
    public static final int cardBackgroundColor = 2130903190;

    /** 圆角大小 **/
    public static final int cardCornerRadius = 2130903191;

    /** 阴影大小 **/
    public static final int cardElevation = 2130903192;

    /** 阴影最大值 **/
    public static final int cardMaxElevation = 2130903194;

    public static final int cardPreventCornerOverlap = 2130903195;

    public static final int cardUseCompatPadding = 2130903196;
    public static final int cardViewStyle = 2130903197;
    /** contentPadding **/
    public static final int contentPadding = 2130903357;
    /** 下padding **/
    public static final int contentPaddingBottom = 2130903358;

    public static final int contentPaddingLeft = 2130903360;

    public static final int contentPaddingRight = 2130903361;
    public static final int contentPaddingTop = 2130903363;

    private attr() {
    }
  }

  public static final class color {
    public static final int cardview_dark_background = 2131034157;

    public static final int cardview_light_background = 2131034158;

    public static final int cardview_shadow_end_color = 2131034159;

    public static final int cardview_shadow_start_color = 2131034160;

    private color() {
    }
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 2131099730;

    public static final int cardview_default_elevation = 2131099731;

    public static final int cardview_default_radius = 2131099732;

    private dimen() {
    }
  }

  public static final class style {
    public static final int Base_CardView = 2131886096;

    public static final int CardView = 2131886366;

    public static final int CardView_Dark = 2131886367;

    public static final int CardView_Light = 2131886368;

    private style() {
    }
  }

  public static final class styleable {
    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;
    /**
     <p>Includes the following attributes:</p>
     <p>
     <table>
     <colgroup align="left" />
     <colgroup align="left" />
     <tr><th>Attribute</th><th>Description</th></tr>
     <tr><td>{@link #CardView_android_minWidth androidMinWidth}</td><td/></tr>
     <tr><td>{@link #CardView_android_minHeight androidMinHeight}</td><td/></tr>
     <tr><td>{@link #CardView_cardBackgroundColor cardBackgroundColor}</td><td>背景色</td></tr>
     <tr><td>{@link #CardView_cardCornerRadius cardCornerRadius}</td><td>圆角</td></tr>
     <tr><td>{@link #CardView_cardElevation cardElevation}</td><td>阴影</td></tr>
     <tr><td>{@link #CardView_cardMaxElevation cardMaxElevation}</td><td>最大阴影</td></tr>
     <tr><td>{@link #CardView_cardUseCompatPadding cardUseCompatPadding}</td><td/></tr>
     <tr><td>{@link #CardView_cardPreventCornerOverlap cardPreventCornerOverlap}</td><td/></tr>
     <tr><td>{@link #CardView_contentPadding contentPadding}</td><td>内容padding</td></tr>
     <tr><td>{@link #CardView_contentPaddingLeft contentPaddingLeft}</td><td>左padding</td></tr>
     <tr><td>{@link #CardView_contentPaddingRight contentPaddingRight}</td><td>右padding</td></tr>
     <tr><td>{@link #CardView_contentPaddingTop contentPaddingTop}</td><td>上padding</td></tr>
     <tr><td>{@link #CardView_contentPaddingBottom contentPaddingBottom}</td><td>下padding</td></tr>
     </table>
     
     @see #CardView_android_minWidth
     @see #CardView_android_minHeight
     @see #CardView_cardBackgroundColor
     @see #CardView_cardCornerRadius
     @see #CardView_cardElevation
     @see #CardView_cardMaxElevation
     @see #CardView_cardUseCompatPadding
     @see #CardView_cardPreventCornerOverlap
     @see #CardView_contentPadding
     @see #CardView_contentPaddingLeft
     @see #CardView_contentPaddingRight
     @see #CardView_contentPaddingTop
     @see #CardView_contentPaddingBottom
     */
    public static final int[] CardView = { 16843071, 16843072, 2130903190, 2130903191, 2130903192, 2130903194, 2130903195, 2130903196, 2130903357, 2130903358, 2130903360, 2130903361, 2130903363 };

    private styleable() {
    }
  }
}
