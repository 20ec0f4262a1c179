// Stand-in for ShareSDK (cn.sharesdk): a sharing platform and the parameters of one share; shares nowhere.
package cn.sharesdk.framework;

public class Platform {

    public static class ShareParams {

        /**
         * The text is dropped here; ShareSDK's ShareParams keeps it as the text of the share.
         */
        public void setText(String text) {
        }
    }
}
