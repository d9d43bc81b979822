/*
 * Carries camera options in a Parcelable from the launching intent to CameraFragment: the output
 * path, the longest allowed edge, the mirror flag, the scene and a hint. The parcel constructor
 * reads the fields in the same order that writeToParcel writes them, and setScene also sets
 * mirror.
 */
package com.sollenex.android.common.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.sollenex.android.base.AppConstants;

public class CameraSetting implements Parcelable {

    /**
     * The saver deletes and overwrites this file for every shot.
     */
    private String filePath = AppConstants.APP_DIR + "cache/tmp.jpeg";// 图片路径
    /**
     * A value of 0 means the saved image is not scaled.
     */
    private int maxSize = 0;// 图片最大边长
    private int extraInt = 0;
    private int extraCount = 0;
    /**
     * A value of 1 makes the saver negate the rotation and flip the image.
     */
    private int mirror = 0; // 是否镜像，0不镜像,1镜像
    private String scene = "idCard"; // 拍照场景，默认用于拍身份证
    private String hint;

    public CameraSetting() {
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them, because any mismatch
     * shifts every field after it.
     */
    protected CameraSetting(Parcel in) {
        filePath = in.readString();
        maxSize = in.readInt();
        extraInt = in.readInt();
        extraCount = in.readInt();
        mirror = in.readInt();
        scene = in.readString();
        hint = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeInt(maxSize);
        dest.writeInt(extraInt);
        dest.writeInt(extraCount);
        dest.writeInt(mirror);
        dest.writeString(scene);
        dest.writeString(hint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CameraSetting> CREATOR = new Creator<CameraSetting>() {
        @Override
        public CameraSetting createFromParcel(Parcel in) {
            return new CameraSetting(in);
        }

        @Override
        public CameraSetting[] newArray(int size) {
            return new CameraSetting[size];
        }
    };

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMirror() {
        return mirror;
    }

    public void setMirror(int mirror) {
        this.mirror = mirror;
    }

    public String getScene() {
        return scene;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Resets mirror: back, idCard and stock_recognize are unmirrored, and any other value,
     * including front or null, is mirrored; call setMirror afterwards to override this.
     */
    public void setScene(String scene) {
        this.scene = scene;
        if (TextUtils.equals(scene, "back")
                || TextUtils.equals(scene, "idCard")
                || TextUtils.equals(scene, "stock_recognize")) {
            mirror = 0;
        } else {
            mirror = 1;
        }
    }
}
