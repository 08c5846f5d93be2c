/*
 * Holds the log tag and the intent extra key used for returning selected Facebook photos.
 */
package ly.kite.socialmedia.facebookphotopicker;

public class FacebookPhotoPicker
  {
  //////// Constant(s) ////////

  static private final String     LOG_TAG                 = "FacebookPhotoPicker";

  public  static final String     EXTRA_SELECTED_PHOTOS   = "ly.kite.facebookphotopicker.EXTRA_SELECTED_PHOTOS";

  }
