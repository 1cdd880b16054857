/*
 * Builds image URLs for an image-processing service by appending query strings, but only when the
 * URL contains the pic_norbeza host text; any other URL is returned unchanged. getPicUrlString
 * appends one of the fixed named presets, and getPicUrl builds resize parameters from a height,
 * width, colour and mode. The single instance holds no state, so calls do not affect each other.
 */
package com.norbeza.pickup.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ImageUrlUtils {
    /**
     * Matched as a plain substring anywhere in the URL, not only in the host part.
     */
    public static final String pic_norbeza = "pic.imagehost.example";
    public static final String kOssImageStyleNoteItemCell = "?x-oss-process=style/noteitem-cell";
    public static final String kOssImageStyleHomeTop = "?x-oss-process=style/home-top";
    public static final String kOssImageStyleHouseAround = "?x-oss-process=style/house-around";
    public static final String kOssImageStyleHomeItem = "?x-oss-process=style/home-item";
    public static final String kOssImageStyleHouseList = "?x-oss-process=style/house-list";
    public static final String kOssImageStyleAvatar = "?x-oss-process=style/avatar";
    /**
     * This suffix serves both StyleYuan and any unknown style code in getPicUrlString.
     */
    public static final String kOssImageStyleYuan = "?x-oss-process=image/auto-orient,0/format,webp";

    /*
     * 图片样式
     */
    public static final int img_h = 0;          //按指定高度等比缩放；
    /**
     * Mode codes for getPicUrl's resize argument; img_original has no case there, so the URL comes
     * back without parameters.
     */
    public static final int img_h_w_fixed = 1;  //按指定宽高固定大小缩放，不等比缩放；
    public static final int img_lfit = 2;       //按指定宽高等比缩放，最大边为限定值；
    public static final int img_mfit = 3;       //按指定宽高等比缩放，最小边为限定值；
    public static final int img_fill = 4;       //按指定宽高固定大小缩放，裁剪超出部分；
    public static final int img_pad_color = 5;  //按指定宽高缩放，不足的用指定颜色填充；
    public static final int img_original = 6;  //原图，不追加处理参数；

    /* 图片尺寸  */
    public static final int StyleAvatar = 0;        //用户的头像
    /**
     * Preset codes for getPicUrlString's style argument; each preset except StyleEmpty maps to one
     * of the suffix constants above.
     */
    public static final int StyleNoteItemCell = 1;
    public static final int StyleHomeTop = 2;
    public static final int StyleHouseAround = 3;
    public static final int StyleHomeItem = 4;
    public static final int StyleHouseList = 5;
    public static final int StyleYuan = 6;          //webp
    public static final int StyleEmpty = 7;

    /**
     * The annotation declares no allowed values and is dropped after compilation, so it only marks
     * which parameter takes a mode code.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImgStyle {
    }


    //单例模式
    private static ImageUrlUtils ourInstance = new ImageUrlUtils();

    public static ImageUrlUtils getInstance() {
        return ourInstance;
    }

    private ImageUrlUtils() {
    }


    /**
     * 获取图片url全称
     * @param imgUrlString   图片url前缀
     * @return     图片全url
     */
    public String getPicUrlString(String imgUrlString, int style){
        // A null URL gives "". For example, a URL containing the host with StyleAvatar gains
        // "?x-oss-process=style/avatar". StyleEmpty returns it as is, and an unknown code such as
        // 9 gets the webp suffix.
        if (imgUrlString == null) return "";
        if ( imgUrlString.contains(pic_norbeza)) {
            String  imgUrlDefineString = imgUrlString;
            switch (style){
                case StyleAvatar:
                    StringBuffer buffer0 = new StringBuffer(imgUrlDefineString);
                    buffer0.append(kOssImageStyleAvatar);
                    imgUrlDefineString = buffer0.toString();
                    break;
                case StyleNoteItemCell:
                    StringBuffer buffer1 = new StringBuffer(imgUrlDefineString);
                    buffer1.append(kOssImageStyleNoteItemCell);
                    imgUrlDefineString = buffer1.toString();
                    break;
                case StyleHomeTop:
                    StringBuffer buffer2 = new StringBuffer(imgUrlDefineString);
                    buffer2.append(kOssImageStyleHomeTop);
                    imgUrlDefineString = buffer2.toString();
                    break;
                case StyleHouseAround:
                    StringBuffer buffe3 = new StringBuffer(imgUrlDefineString);
                    buffe3.append(kOssImageStyleHouseAround);
                    imgUrlDefineString = buffe3.toString();
                    break;
                case StyleHomeItem:
                    StringBuffer buffer4 = new StringBuffer(imgUrlDefineString);
                    buffer4.append(kOssImageStyleHomeItem);
                    imgUrlDefineString = buffer4.toString();
                    break;
                case StyleHouseList:
                    StringBuffer buffer5 = new StringBuffer(imgUrlDefineString);
                    buffer5.append(kOssImageStyleHouseList);
                    imgUrlDefineString = buffer5.toString();
                    break;
                case StyleYuan:
                    StringBuffer buffer6 = new StringBuffer(imgUrlDefineString);
                    buffer6.append(kOssImageStyleYuan);
                    imgUrlDefineString = buffer6.toString();
                    break;
                case StyleEmpty:
                    break;
                default:
                    StringBuffer buffe7 = new StringBuffer(imgUrlDefineString);
                    buffe7.append(kOssImageStyleYuan);
                    imgUrlDefineString = buffe7.toString();
                    break;
            }

            return imgUrlDefineString;
        }
        return imgUrlString;
    }


    /**
     * 获取图片url全称
     * @param imgUrlString   图片url前缀
     * @param h   图片高度
     * @param w   图片宽度
     * @param color   图片色彩
     * @param resize  图片样式
     * @return     图片全url
     */
    public String getPicUrl(String imgUrlString, Integer h, Integer w, String color, @ImgStyle Integer resize){

        // Empty input, as judged by StringUtils.isKong, returns "" before the buffer is built.
        if (StringUtils.isKong(imgUrlString)) return "";

        final StringBuffer buffer = new StringBuffer(imgUrlString);

        if (imgUrlString.contains(pic_norbeza)) {
            // Unboxing a null resize throws NullPointerException. A null h or w is written as
            // "null". For example, h=200, w=100 with img_lfit gives
            // "?x-oss-process=image/resize,m_lfit,h_200,w_100".
            switch (resize) {
                case img_h:
                    buffer.append("?x-oss-process=image/resize,h_");
                    buffer.append(String.valueOf(h));
                    break;
                case img_h_w_fixed:
                    buffer.append("?x-oss-process=image/resize,m_fixed,h_");
                    buffer.append(String.valueOf(h));
                    buffer.append(",w_");
                    buffer.append(String.valueOf(w));
                    break;
                case img_lfit:
                    buffer.append("?x-oss-process=image/resize,m_lfit,h_");
                    buffer.append(String.valueOf(h));
                    buffer.append(",w_");
                    buffer.append(String.valueOf(w));
                    break;
                case img_mfit:
                    buffer.append("?x-oss-process=image/resize,m_mfit,h_");
                    buffer.append(String.valueOf(h));
                    buffer.append(",w_");
                    buffer.append(String.valueOf(w));
                    break;
                case img_fill:
                    buffer.append("?x-oss-process=image/resize,m_fill,h_");
                    buffer.append(String.valueOf(h));
                    buffer.append(",w_");
                    buffer.append(String.valueOf(w));
                    break;
                case img_pad_color:
                    buffer.append("?x-oss-process=image/resize,m_pad,h_");
                    buffer.append(String.valueOf(h));
                    buffer.append(",w_");
                    buffer.append(String.valueOf(w));
                    buffer.append(",color_");
                    // The colour is appended exactly as given, so the caller supplies it in the
                    // format the service expects.
                    buffer.append(color);
                    break;
            }

            return buffer.toString();
        }
        // URLs that do not contain the host text are returned untouched, whatever the other
        // arguments are.
        return imgUrlString;
    }

}
