/*
 * Lists meals one row per MealInfo, each with a type label and icon, a see-more link and a single
 * horizontal row of its dishes. getView picks the label and icon from the meal type. It wires the
 * link to open RecipeMealDetailActivity for a result through HomeRecipeActivity. It then sizes a
 * GridView so all dishes sit in one row, each a quarter of the usable screen width, and fills it
 * via GridDishAdapter.
 */
package net.torritor.aiyoutong.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.torritor.aiyoutong.R;
import net.torritor.aiyoutong.activity.recipe.HomeRecipeActivity;
import net.torritor.aiyoutong.activity.recipe.RecipeMealDetailActivity;
import net.torritor.aiyoutong.info.MealInfo;

public class RecipeListAdapter extends BaseAdapter {

    private Context context;
    private List<MealInfo> list;

    public RecipeListAdapter(Context context, List<MealInfo> mList) {
        this.context = context;
        this.list = mList;
    }

    @Override
    public int getCount() {
        Log.d("------", "----------"+list.size());
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, so the GridView and its adapter are rebuilt on every bind.
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_list_recipe_layout, parent, false);
        TextView mSeeMore = (TextView) view.findViewById(R.id.see_detail_text);
        GridView mGridView = (GridView) view.findViewById(R.id.main_recipe_gridView);
        TextView mType = (TextView) view.findViewById(R.id.main_recipe_type);
        ImageView mHead = (ImageView) view.findViewById(R.id.recipe_meal_head);

        MealInfo mealBean = list.get(position);
        // Switching on a String throws NullPointerException for a null type; "1", "2" and "3"
        // select the breakfast, lunch and sweet label and icon, and any other code selects the
        // "other" ones.
        String type = mealBean.getType();
        switch (type) {
            case "1":
                mType.setText(context.getResources().getString(R.string.recipe_breakfast));
                mHead.setImageResource(R.mipmap.fragment_recipe_breakfast_icon);
                break;
            case "2":
                mType.setText(context.getResources().getString(R.string.recipe_lunch));
                mHead.setImageResource(R.mipmap.fragment_recipe_lunch_icon);
                break;
            case "3":
                mType.setText(context.getResources().getString(R.string.recipe_sweet));
                mHead.setImageResource(R.mipmap.fragment_recipe_sweet_icon);
                break;
            default:
                mType.setText(context.getResources().getString(R.string.recipe_other));
                mHead.setImageResource(R.mipmap.fragment_recipe_other_icon);
                break;
        }

        // The context must be a HomeRecipeActivity, or the cast throws ClassCastException. The
        // result returns with request code DETAIL_CODE, which that activity's onActivityResult must match.
        // The MealInfo must be Serializable for the bundle.
        mSeeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(context, RecipeMealDetailActivity.class);
                Bundle bundle=new Bundle();
                // The meal is read from the list at click time rather than from mealBean, so it is
                // whatever sits at this position when the link is tapped.
                bundle.putSerializable("meal",list.get(position));
                intent.putExtras(bundle);
                ((HomeRecipeActivity)context).startActivityForResult(intent, HomeRecipeActivity.DETAIL_CODE);
            }
        });
        // The dish count sets both the column count and the total grid width.
        int size = mealBean.getMenu().size();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float d = dm.density;
        int width = dm.widthPixels;
        // Screen width minus 30 dp in pixels (rounded), split into four. Example: 1080 px at
        // density 3 gives 30*3+0.5 = 90.5, cast to 90, and (1080-90)/4 = 247 px per item.
        int itemWidth = (width - (int) ((30 * d) + 0.5f)) / 4;                           // GridView中每个Item项的宽
        // Continuing the example, 6 dishes give (247+5)*6 = 1512 px, wider than that screen.
        int gridviewWidth = (itemWidth + 5) * (size);                                  // GridView总宽度（每个Item项加5的间距）
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mGridView.setLayoutParams(params);
        mGridView.setColumnWidth(itemWidth);
        mGridView.setHorizontalSpacing(3);
        // NO_STRETCH keeps every column at itemWidth instead of spreading the columns over the
        // grid width.
        mGridView.setStretchMode(GridView.NO_STRETCH);
        // One column per dish puts all the dishes on a single row; an empty menu gives zero width
        // and zero columns.
        mGridView.setNumColumns(size);

        GridDishAdapter adapter = new GridDishAdapter(context, mealBean.getMenu());
        mGridView.setAdapter(adapter);
        return view;
    }
}
