/*
 * String keys item and item_view, with the same values as the matching BaseInterface constants.
 */
package com.it.reversevideomaker.Utils;

public interface AppConstants {
    String ITEM = "item";
    String ITEM_VIEW = "item_view";


}
