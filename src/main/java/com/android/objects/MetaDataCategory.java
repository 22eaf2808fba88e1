package com.android.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

// Image urls of the editor's borders, backgrounds, stickers and textures
public class MetaDataCategory {
    @SerializedName("border")
    public ArrayList<String> bordersDatas;
    @SerializedName("background")
    public ArrayList<String> backgroundsDatas;
    @SerializedName("stickers")
    public ArrayList<String> stickersDatas;
    @SerializedName("texture")
    public ArrayList<String> textureDatas;
}
