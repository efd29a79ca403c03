// Stand-in for the publisher's game SDK (not served here): a link share or an image share.
package cn.pribevel.gamesdk.base.entity;

import android.graphics.Bitmap;

public class GameShareInfo {
    public final String title;
    public final String url;
    public final String desc;
    public final Bitmap image;

    public GameShareInfo(String title, String url, String desc) {
        this.title = title;
        this.url = url;
        this.desc = desc;
        this.image = null;
    }

    public GameShareInfo(Bitmap image, String desc) {
        this.title = null;
        this.url = null;
        this.desc = desc;
        this.image = image;
    }
}
