/*
 * Declares an empty activity type for the Facebook photo picker.
 */
package ly.kite.socialmedia.facebookphotopicker;

public class FacebookPhotoPickerActivity
{
}
