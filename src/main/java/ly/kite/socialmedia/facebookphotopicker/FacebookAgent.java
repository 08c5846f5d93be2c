/*
 * Declares an empty Facebook agent type in the photo picker package.
 */
package ly.kite.socialmedia.facebookphotopicker;

public class FacebookAgent
  {
  }
