package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.selmedex.qpocket.R;

import java.util.ArrayList;

/**
 * The DApp browser's menu, a sheet of icon buttons: favourite, authorize the site, switch wallet,
 * copy link, share and open in the browser.
 */
public class MoreMenuDialog extends BottomSheetDialog {
    public static final int ITEM_FAVORITE = 1;
    public static final int ITEM_AUTHORIZE = 2;
    public static final int ITEM_WALLET = 3;
    public static final int ITEM_COPY_LINK = 4;
    public static final int ITEM_SHARE = 5;
    public static final int ITEM_OPEN_BROWSER = 6;

    public static class Item {
        public int action;
        public int iconRes;
        public int titleRes;
    }

    public interface Listener {
        void onCopy();

        void onOpenInBrowser();

        void onOpenWallet();

        void onShare();

        /** The site's authorization to sign without asking should be granted or withdrawn. */
        void onPendingFavorite(boolean isAdded);

        /** The DApp should be added to or removed from the favourites. */
        void onFavoriteToggled(boolean isAdded);
    }

    public final ArrayList<Item> items;
    public Listener listener;
    public boolean favorite;
    public boolean authorized;

    public MoreMenuDialog(Activity activity, ArrayList<Item> items) {
        super(activity);
        this.items = items;
        setContentView(R.layout.dialog_more_menu);
    }

    /** Whether the DApp is a favourite and whether its site may sign without asking. */
    public void setState(boolean favorite, boolean authorized) {
        this.favorite = favorite;
        this.authorized = authorized;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        ViewGroup grid = findViewById(R.id.more_menu_grid);
        grid.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Item item : items) {
            View view = inflater.inflate(R.layout.item_more_menu, grid, false);
            ImageView icon = view.findViewById(R.id.more_menu_icon);
            icon.setImageResource(item.iconRes);
            TextView title = view.findViewById(R.id.more_menu_title);
            title.setText(item.titleRes);
            view.setSelected(item.action == ITEM_FAVORITE ? favorite : item.action == ITEM_AUTHORIZE && authorized);
            view.setOnClickListener(v -> onItemClick(item));
            grid.addView(view);
        }
        findViewById(R.id.more_menu_cancel).setOnClickListener(v -> dismiss());
        show();
    }

    private void onItemClick(Item item) {
        dismiss();
        if (listener == null) {
            return;
        }
        switch (item.action) {
            case ITEM_WALLET:
                listener.onOpenWallet();
                break;
            case ITEM_FAVORITE:
                listener.onFavoriteToggled(!favorite);
                break;
            case ITEM_AUTHORIZE:
                listener.onPendingFavorite(!authorized);
                break;
            case ITEM_COPY_LINK:
                listener.onCopy();
                break;
            case ITEM_OPEN_BROWSER:
                listener.onOpenInBrowser();
                break;
            case ITEM_SHARE:
                listener.onShare();
                break;
            default:
                break;
        }
    }
}
