package com.lorlatra.common.appupdate.dialogs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.lorlatra.common.appupdate.R;
import com.lorlatra.common.appupdate.data.UpdateApp;
import com.lorlatra.common.appupdate.data.UpdateAppBean;
import com.lorlatra.common.appupdate.utils.UpdateCommonUtils;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.utils.DBTLogger;

/**
 * Normal update dialog with a header image loaded from app_update_bg_url; the layout again follows
 * alert_style.
 */
public class UpdateWithBannerDlg extends UpdateNormalDlg {

    private ImageView mBgImageV;

    public UpdateWithBannerDlg(Activity context, UpdateApp updateApp) {
        super(context, updateApp);
    }

    @Override
    protected int getMainLayoutId(UpdateApp updateApp) {
        // Mirrors the parent logic but picks the banner layouts. It must set isStyleDefault itself
        // because this override replaces the parent one.
        isStyleDefault = true;
        UpdateAppBean app = (UpdateAppBean)updateApp;
        if (null == app || null == app.getInfo()){
            DBTLogger.LogE("DBTAppUpdate", "mUpdateApp == null || mUpdateApp.getInfo()==null");
            return R.layout.dbt_update_with_banner_style_default;
        }
        if (1 == app.getInfo().getAlert_style()) {
            //风格样式1，带横幅的升级弹框的风格样式1
            isStyleDefault = false;
            return R.layout.dbt_update_with_banner_style_one;
        } else {
            //风格样式0，带横幅的升级弹框的默认风格样式
            return R.layout.dbt_update_with_banner_style_default;
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mBgImageV =  view.findViewById(R.id.iv_update_dialog_head);
    }

    @Override
    protected void initData() {
        super.initData();
        if (null != mUpdateApp){
            // super.initData returns early on a null mUpdateApp, so the same check is repeated
            // here. An empty URL keeps the layout's own header image.
            String bgImage = mUpdateApp.getInfo().getApp_update_bg_url();
            if (!TextUtils.isEmpty(bgImage)) {
                loadImgByVolley(bgImage, mBgImageV);
            }
        }
    }

    @Override
    protected void initTheme(Bundle bundle){
        super.initTheme(bundle);
    }

    //用Volley方式加载图片
    public void loadImgByVolley(String imgUrl, final ImageView imageView){
        // The decode size is the screen width by the height of dp_255 from getDimension, which is
        // already in pixels and is passed through dip2px again. Volley's ImageRequest center-crops
        // to that size.
        float imgViewH = mContext.get().getResources().getDimension(R.dimen.dp_255);
        ImageRequest request = new ImageRequest(imgUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                imageView.setImageBitmap(response);
            }
        }, BaseActivityHelper.getScreenWidth(mContext.get()), UpdateCommonUtils.dip2px(imgViewH, mContext.get()),
                ImageView.ScaleType.CENTER_CROP, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any load error the bundled default picture is shown instead.
                imageView.setImageResource(R.drawable.dbt_update_app_update_picture);
            }
        });

        // A new request queue is created for each image load.
        RequestQueue queue = Volley.newRequestQueue(mContext.get());
        queue.add(request);
    }

}
