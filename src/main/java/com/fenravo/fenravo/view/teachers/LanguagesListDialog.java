package com.fenravo.fenravo.view.teachers;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Adapters.TextItemAdapter;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.fenravo.Model.FilterCountryLanguageResponseModel;
import com.fenravo.fenravo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog-styled list of the languages ("isLang" true, list in "languagesList") or the countries
 * ("countriesList") sent by FilterActivity. A tap returns the entry's "name" and "code", with
 * result code 1 for a language and 2 for a country; a tap outside closes it without a result.
 */
public class LanguagesListDialog extends BaseActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Dialog);
        setContentView(R.layout.text_item_selection_layout);
        setFinishOnTouchOutside(true);

        boolean isLang = getIntent().getBooleanExtra("isLang", false);
        List<FilterCountryLanguageResponseModel.Countries> items = (List<FilterCountryLanguageResponseModel.Countries>)
                getIntent().getSerializableExtra(isLang ? "languagesList" : "countriesList");

        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(getString(isLang ? R.string.languages_title : R.string.country));

        List<Object> names = new ArrayList<>();
        for (FilterCountryLanguageResponseModel.Countries item : items) {
            names.add(item.getName());
        }

        RecyclerView itemsRv = findViewById(R.id.items_rv);
        itemsRv.setAdapter(new TextItemAdapter(names, position -> {
            Intent data = new Intent();
            data.putExtra("name", items.get(position).getName());
            data.putExtra("code", items.get(position).getCode());
            setResult(isLang ? 1 : 2, data);
            finish();
        }));
    }
}
