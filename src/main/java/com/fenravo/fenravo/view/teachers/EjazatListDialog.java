/*
 * Loads, in the user's language, the ejazat teachers can be filtered by, and shows them in a list.
 * A loading dialog stays up until the request answers. The response fills two parallel lists, so a
 * tapped row's position finds its name. The request is disposed when the activity is destroyed.
 */
package com.fenravo.fenravo.view.teachers;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.fenravo.common.Adapters.TextItemAdapter;
import com.fenravo.common.base.BaseActivity;
import com.fenravo.common.networking.RetrofitExceptionHandler;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.R;
import com.fenravo.fenravo.Utils.Perference;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog-styled list of the ejazat teachers can be filtered by. A tap returns the ejaza's name
 * to FilterActivity with result code 2; a tap outside closes it without a result.
 */
public class EjazatListDialog extends BaseActivity {

    /**
     * Holds the names returned on a tap. ejazatNames gets the same items, typed as Object for the
     * adapter, so both lists stay index-aligned.
     */
    private final ArrayList<String> ejazatList = new ArrayList<>();
    private final List<Object> ejazatNames = new ArrayList<>();
    private TextItemAdapter ejazatAdapter;
    private Disposable ejazatDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView inflates the layout, or the dialog style
        // would not apply.
        setTheme(R.style.AppTheme_Dialog);
        setContentView(R.layout.text_item_selection_layout);
        // Closing by an outside tap calls no setResult, so the caller gets the default
        // RESULT_CANCELED.
        setFinishOnTouchOutside(true);

        TextView titleTv = findViewById(R.id.title_tv);
        titleTv.setText(getString(R.string.ejazat_title));

        RecyclerView ejazatRv = findViewById(R.id.items_rv);
        // The position indexes ejazatList, which matches the adapter's rows because both lists
        // receive the same items in the same order.
        ejazatAdapter = new TextItemAdapter(ejazatNames, position -> {
            Intent data = new Intent();
            data.putExtra("name", ejazatList.get(position));
            setResult(2, data);
            finish();
        });
        ejazatRv.setAdapter(ejazatAdapter);

        getEjazat();
    }

    private void getEjazat() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("lang", Perference.getLang(this));
        showAlertDialog();
        // The request runs on the io scheduler, and results come back on the main thread, where
        // the adapter and toasts are touched.
        ejazatDisposable = new ApiManager().getUserCalls(true).getEjazat(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    hideAlertDialog();
                    // A non-200 code, a missing body or null items all give the server-error
                    // toast, and the list stays empty.
                    if (res.code() == 200 && res.body() != null && res.body().getItems() != null) {
                        ejazatList.addAll(res.body().getItems());
                        ejazatNames.addAll(res.body().getItems());
                        ejazatAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    }
                }, e -> {
                    hideAlertDialog();
                    // The throwable is mapped to a message resource, which is shown as a toast.
                    Toast.makeText(getApplicationContext(), getString(RetrofitExceptionHandler.handleError(e).fetchError().getMessageResourceId()), Toast.LENGTH_LONG).show();
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a late response from updating views after the activity is gone.
        if (ejazatDisposable != null) {
            ejazatDisposable.dispose();
        }
    }
}
