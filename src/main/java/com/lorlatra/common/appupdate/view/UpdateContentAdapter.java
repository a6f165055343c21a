/*
 * Shows the update notes as a list with one row per line of the content string. Each row has a dot
 * image and a text, and both change look with the style flag given to the constructor.
 */
package com.lorlatra.common.appupdate.view;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlatra.common.appupdate.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateContentAdapter extends RecyclerView.Adapter<UpdateContentAdapter.UpdateViewHolder> {

    private List<String> dataList = new ArrayList<>();
    private boolean isDefault;

    public UpdateContentAdapter(String content,boolean isDefaultStyle){
        isDefault = isDefaultStyle;
        // String.split drops trailing empty lines but keeps blank lines in the middle as empty
        // rows; empty content gives one empty row.
        dataList.addAll(Arrays.asList(content.split(("\n"))));
    }

    @Override
    public UpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dbt_update_content_item_layout, parent, false);
        return new UpdateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UpdateViewHolder holder, int position) {
        String data = dataList.get(position);
        // The dot's selected state switches its drawable between the two styles, and it is paired
        // with the grey text colour chosen below.
        holder.dotIv.setSelected(isDefault);
        holder.contentTv.setText(data);
        if(isDefault){
            holder.contentTv.setTextColor(Color.parseColor("#81889C"));
        }else{
            holder.contentTv.setTextColor(Color.parseColor("#747474"));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public static class UpdateViewHolder extends RecyclerView.ViewHolder{

        private ImageView dotIv;
        private TextView contentTv;

        public UpdateViewHolder(View itemView) {
            super(itemView);
            dotIv = (ImageView)itemView.findViewById(R.id.iv_update_dot);
            contentTv = (TextView)itemView.findViewById(R.id.tv_update_content);
        }
    }

}
