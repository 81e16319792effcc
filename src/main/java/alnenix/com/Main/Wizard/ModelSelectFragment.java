/*
 * Shows a grid of device models for the setup wizard; tapping one opens that model's first wizard
 * screen and records the choice in WizardActivity.selectedModel. onCreateView inflates the layout
 * and keeps the GridView, and onActivityCreated then fills it, so the grid must exist before
 * populateModels runs. ModelAdapter builds each cell from a model's display string. Its click
 * handler matches that same string against the string resources to decide which screen to open.
 */
package alnenix.com.Main.Wizard;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluguard.smarthome.R;

import alnenix.com.Main.Util.HomeUtils;
import alnenix.com.Main.Wizard.camera.ConnectionTypeFragment;
import alnenix.com.Main.Wizard.psc05.Psc05Step1Fragment;

import java.util.ArrayList;

public class ModelSelectFragment extends Fragment {

    private GridView gridView;
    private ModelAdapter adapter;

    /**
     * The list comes from string resources in a fixed order. Each display string is also the key
     * that onModelClick matches and the base of the icon name, so changing a string also changes
     * the icon lookup.
     */
    private void populateModels() {
        ArrayList<String> models = new ArrayList<String>();
        models.add(getString(R.string.wizard_model_psc05));
        models.add(getString(R.string.wizard_model_paw01));

        adapter = new ModelAdapter(getActivity(), models);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateModels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wizard_fragment_main, container, false);
        gridView = (GridView)view.findViewById(R.id.grid);
        return view;
    }

    private class ModelAdapter extends BaseAdapter
    {
        private ArrayList<String> models;
        private Context context;

        public ModelAdapter(Context context, ArrayList<String> romNames) {
            this.context = context;
            this.models = romNames;
        }

        /**
         * Matches the tapped label against the localized strings. The first model opens
         * Psc05Step1Fragment and records 1, and the second opens ConnectionTypeFragment and
         * records 2. Any other label returns early and leaves selectedModel untouched. Both
         * transactions are added to the back stack.
         */
        public void onModelClick(String model) {
            int selectedModel = 0;
            if (model.equals(getString(R.string.wizard_model_psc05))) {
                getFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(android.R.id.content, new Psc05Step1Fragment(), "TAG")
                        .commit();
                selectedModel = 1;
            }
            else if (model.equals(getString(R.string.wizard_model_paw01))) {
                getFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(android.R.id.content, new ConnectionTypeFragment(), "TAG")
                        .commit();
                selectedModel = 2;
            }
            else {
                return;
            }

            // Written only after a known model matched. WizardActivity.onKeyDown reads it to pick
            // the leave message for a back press.
            WizardActivity.selectedModel = selectedModel;
        }

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new item view is inflated on every call and convertView is never reused, which is why
         * the lint ViewHolder warning is suppressed.
         */
        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.wizard_item, parent, false);

            LinearLayout background = (LinearLayout) view.findViewById(R.id.background);
            ImageView imageView = (ImageView) view.findViewById(R.id.img);
            TextView textView = (TextView) view.findViewById(R.id.name);
            HomeUtils.scaleViewHeight(getActivity(), background);
            HomeUtils.scaleTextSize(getActivity(), textView);

            // Final so the click listener created below can capture the label of this cell.
            final String model = models.get(position);

            // The icon resource name is "ic_" plus the lower-cased label, looked up under
            // "wizard"; for example, a label "Abc" looks up ic_abc.
            int id = HomeUtils.getDrawableId(context, "ic_" + model.toLowerCase(), "wizard");
            imageView.setImageResource(id);
            textView.setText(model);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onModelClick(model);
                }
            });

            return view;
        }
    }

}
