/*
 * Feeds a grid of dishes followed by one extra "add" cell. The count is the dish count plus one.
 * The position equal to the list size shows the add icon with the name hidden, and every lower
 * position shows that dish's image and name. Rows are recycled through a ViewHolder.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.info.DishBean;

public class RecipeAddAdapter extends BaseAdapter {

    private Context context;
    private List<DishBean> mDishList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    public RecipeAddAdapter(Context context, List<DishBean> list){
        this.context=context;
        mDishList=list;
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.all_before_image_bg) // resource or drawable
                .showImageForEmptyUri(R.mipmap.all_before_image_bg) // resource or drawable
                .showImageOnFail(R.mipmap.all_before_image_bg) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }
    @Override
    public int getCount() {
        // Example: 3 dishes give 4 cells, with position 3 being the add cell; an empty list still
        // shows the add cell alone.
        return mDishList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below mDishList.size() have a DishBean; the trailing add cell has none.
        return mDishList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.item_main_recipe_layout,parent,false);
            holder.image=(ImageView)convertView.findViewById(R.id.item_main_recipe_img);
            holder.name=(TextView)convertView.findViewById(R.id.dish_name);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        // Visibility is set in both branches because a recycled row may last have shown either the
        // add cell or a dish.
        if(position==mDishList.size()){
            // The add icon is decoded from resources on each bind rather than loaded through the
            // image loader.
            holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.mipmap.notice_add_icon));
            holder.name.setVisibility(View.GONE);
        }else {
            imageLoader.displayImage(mDishList.get(position).getFtpimage(),holder.image,options);
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(mDishList.get(position).getName());
        }
        return convertView;
    }
    static class ViewHolder{
        private ImageView image;
        private TextView name;
    }
}
