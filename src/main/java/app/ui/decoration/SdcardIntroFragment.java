/*
 * One page of the SD card intro. Its position travels in the arguments bundle, so it survives the
 * fragment being recreated. onCreate reads the position, and onCreateView uses it to pick the
 * page's image and text from two parallel arrays and to hide the icon on every page after the
 * first.
 */
package app.ui.decoration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.toh.mp3.music.player.R;
import com.obralix.music.ui.base.BaseFragment;

public class SdcardIntroFragment extends BaseFragment {
    private ImageView iconView;
    private ImageView contentView;
    private TextView descriptionView;

    /**
     * Both arrays are indexed by position, so a position outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException in onCreateView.
     */
    private int[] iconResIds = {R.drawable._intro_sdcard_01, R.drawable._intro_sdcard_02, R.drawable._intro_sdcard_03};
    private int[] descriptionResIds = {R.string.str_lbl_description_intro_1, R.string.str_lbl_description_intro_2, R.string.str_lbl_description_intro_3};

    /**
     * Stays 0 when no position argument is given, which shows the first page.
     */
    private int position = 0;

    public static SdcardIntroFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);

        SdcardIntroFragment frag = new SdcardIntroFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected String getTrackingName() {
        return "sd_card_intro";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, or no "position" key, the default 0 is kept.
        if (args != null && args.containsKey("position")) {
            position = args.getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_introduction_sdcard, container, false);
        iconView = rootView.findViewById(R.id.iv_introduction_icon);
        contentView = rootView.findViewById(R.id.iv_introduction_content);
        descriptionView = rootView.findViewById(R.id.tv_description);

        iconView.setVisibility(View.VISIBLE);
        // For example, position 1 hides the icon and shows the second image and the second
        // description.
        if (position > 0)
            iconView.setVisibility(View.GONE);

        // iconResIds fills contentView, not iconView; iconView keeps whatever its layout sets.
        contentView.setImageResource(iconResIds[position]);
        descriptionView.setText(descriptionResIds[position]);

        return rootView;
    }
}
