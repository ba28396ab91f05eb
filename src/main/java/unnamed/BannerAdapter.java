/*
 * Adapter for an endlessly scrolling gallery: getCount reports Integer.MAX_VALUE, and every
 * position maps back onto the banner array. With 3 banners, for example, positions 0, 3 and 6 all
 * show banner 0. Each banner's drawable is loaded on its first display and cached by index, and
 * setBanners drops that cache along with the old banners.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valsaro.pr.mytmobile.banners.Banner;

/**
 * The billboard gallery's items: the banners repeated without end (positions map onto banner
 * indexes modulo the banner count), each shown as its image.
 */
public class BannerAdapter extends BaseAdapter {
    private final Context context;
    private Banner[] banners;
    /**
     * This array has the same length and indexes as banners, and an entry stays null until that
     * banner is first shown.
     */
    private Drawable[] drawables;

    public BannerAdapter(Context context, Banner[] banners) {
        this.context = context;
        setBannerArray(banners);
    }

    private void setBannerArray(Banner[] banners) {
        this.banners = banners;
        this.drawables = new Drawable[banners.length];
    }

    public void setBanners(Banner[] banners) {
        setBannerArray(banners);
        notifyDataSetChanged();
    }

    /** The index into the banners of a gallery position. */
    public int getBannerIndex(int position) {
        // With 4 banners, for example, position 10 maps to 10 % 4 = 2.
        return position % banners.length;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return banners[getBannerIndex(position)];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled view is reused only when it is an ImageView; otherwise a new one is made.
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int index = getBannerIndex(position);
        // The image is loaded only on the first display of that index, and later displays reuse
        // the cached drawable.
        if (drawables[index] == null) {
            drawables[index] = banners[index].getDrawable(context);
        }
        view.setImageDrawable(drawables[index]);
        view.setContentDescription(banners[index].getDescription());
        return view;
    }
}
