/*
 * Holds one selected package, derives a display currency string from it, and requests that
 * package's activity logs page by page. setCurrentPackage must run before setCurrency or
 * getCallLogs, because both read currentPackage and would throw on null. getCallLogs sends the
 * package id with pageNum, and executeCall delivers the result through packageLogResponseObserver.
 */
package com.fenravo.fenravo.viewModel;

import android.os.Build;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.Model.PackageLogsResponse;

import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class PackageDetailsViewModel extends BaseViewModel {

    private final SingleLiveEvent<IViewState<PackageLogsResponse>> packageLogResponseObserver = new SingleLiveEvent<>();
    private CurrentPackages currentPackage;
    private String currency;
    /**
     * Sent as "pageIndex"; nothing here advances it, so the caller moves it before asking for
     * another page.
     */
    public int pageNum = 0;

    public  SingleLiveEvent<IViewState<PackageLogsResponse>> getPackageLogResponseObserver() {
        return packageLogResponseObserver;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * The argument is a language code, not a currency. For any language other than "ar", currency
     * stays the package's own currency string unchanged.
     */
    public void setCurrency(String language) {
        this.currency = currentPackage.getCurrency();
        Locale locale = new Locale(language);
        if (language.equals("ar")) {
            Currency currencyInstance = Currency.getInstance(currency);
            if (currencyInstance != null) {
                // Below KitKat the Arabic path falls back to the ISO code from the Currency
                // instance instead of a localized name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.currency = currencyInstance.getDisplayName(locale);
                    // Abbreviates the localized name to initials: a two-word name "X Y" becomes
                    // "X.Y", a three-word name "X Y Z" becomes "X.Y.Z", four or more words keep
                    // only the first two initials, and a one-word name is kept whole.
                    String cu[] = this.currency.split(" ");
                    if (cu.length > 1) {
                        this.currency = cu[0].substring(0, 1) + '.' + cu[1].substring(0, 1);
                        if (cu.length == 3)
                            this.currency = this.currency + '.' + cu[2].substring(0, 1);
                    }
                } else
                    this.currency = currencyInstance.getCurrencyCode();
            }
        }
    }

    public CurrentPackages getCurrentPackage() {
        return currentPackage;
    }

    public void setCurrentPackage(CurrentPackages currentPackage) {
        this.currentPackage = currentPackage;
    }

    public void getCallLogs() {
        HashMap<String, Object> logRequest = new HashMap<>();
        logRequest.put("packageId", currentPackage.getId());
        logRequest.put("pageIndex", pageNum);
        executeCall(new ApiManager().getPackagesCalls(true).getPackageLogs(logRequest), packageLogResponseObserver);
    }
}
