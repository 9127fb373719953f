/*
 * Transfers balance from one of the user's packages to a list of recipients. The package list is
 * loaded into packagesObserver and rewritten by setupPackages, and setSelectedPackage and
 * getBackagePosition then index that list. Recipients are looked up one at a time with
 * fetchTransferStudent and, once its response arrives, appended to transfereeList by
 * addFtchedUser. transferBalance then sends the list, the selected package, the amount and the
 * comment in one request. Each request posts its result to its own SingleLiveEvent.
 */
package com.fenravo.fenravo.viewModel;

import com.fenravo.common.SingleLiveEvent;
import com.fenravo.common.base.BaseViewModel;
import com.fenravo.common.networking.IViewState;
import com.fenravo.fenravo.API.ApiManager;
import com.fenravo.fenravo.Model.CurrentPackages;
import com.fenravo.fenravo.Model.CurrentPakageResponseModel;
import com.fenravo.fenravo.Model.ResponseModel;
import com.fenravo.fenravo.Model.StudentsResponse;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TransferBalanceViewModel extends BaseViewModel {
    /**
     * Recipients in the order they were added; addFtchedUser keeps out duplicates, and
     * transferBalance splits the entries into ids, emails and phones.
     */
    public ArrayList<User> transfereeList = new ArrayList<>();
    /**
     * Set by setSelectedPackage; transferBalance reads its id without a null check, so it must be
     * set before a transfer.
     */
    public CurrentPackages selectedPackage = null;
    public float allPackagesBalance = 0;
    public SearchType searchType = SearchType.MobileNumber;

    SingleLiveEvent<IViewState<CurrentPakageResponseModel>> packagesObserver = new SingleLiveEvent();
    public SingleLiveEvent<IViewState<ResponseModel>> getFitchedUserObserver() {
        return fitchedUserObserver;
    }

    public SingleLiveEvent<IViewState<StudentsResponse>> getStudentsResponse() {
        return studentsResponse;
    }

    public SingleLiveEvent<IViewState<ResponseModel>> getTransferObserver() {
        return transferObserver;
    }

    SingleLiveEvent<IViewState<ResponseModel>> fitchedUserObserver = new SingleLiveEvent();
    SingleLiveEvent<IViewState<StudentsResponse>> studentsResponse = new SingleLiveEvent();
    SingleLiveEvent<IViewState<ResponseModel>> transferObserver = new SingleLiveEvent();


    public void getCurrentPackages() {
        executeCall(new ApiManager().getPackagesCalls(true).getCurrentPackages(), getPackagesObserver());
    }

    public SingleLiveEvent<IViewState<CurrentPakageResponseModel>> getPackagesObserver() {
        return packagesObserver;
    }

    /**
     * Does nothing until the packages response has items. Replaces that list in place with a
     * synthetic entry first (id "0", named by the caller), then every package that is neither
     * "Free" nor unlimited. allPackagesBalance is the sum of the remaining minutes of every
     * package, filtered or not: packages with 30 and 45 minutes give 75.
     */
    public void setupPackages(String placeholderName) {
        if (packagesObserver.getValue() != null && packagesObserver.getValue().fetchData() != null && packagesObserver.getValue().fetchData().getItems() != null) {
            allPackagesBalance = 0;
            CurrentPackages placeholderPackage = new CurrentPackages();
            placeholderPackage.setId("0");
            placeholderPackage.setType("");
            placeholderPackage.setPackageName(placeholderName);

            ArrayList<CurrentPackages> packages = new ArrayList<>();
            packages.add(placeholderPackage);

            for (CurrentPackages item : packagesObserver.getValue().fetchData().getItems()) {
                allPackagesBalance += item.getRemmainningMinutes();
                if (!item.getType().equals("Free") && !item.isUnlimited()) {
                    packages.add(item);
                }
            }
            // The new list is stored inside the observer's current value rather than posted, so
            // observers are not notified. Positions used by setSelectedPackage refer to this list,
            // with the placeholder at 0.
            packagesObserver.getValue().fetchData().setItems(packages);
        }
    }

    public void setSelectedPackage(int position) {
        // There is no null or range check, so the packages must already be loaded and position
        // must index the rewritten list.
        selectedPackage = packagesObserver.getValue().fetchData().getItems().get(position);
    }

    public enum SearchType {
        Email,
        MobileNumber,
        UserName
    }

    private String comment = "";

    public void setComment(String comment) {
        this.comment = comment;
    }

    private float transferBalance = 0;

    public void setTransferBalance(float transferBalance) {
        this.transferBalance = transferBalance;
    }

    public int getBackagePosition() {
        if (packagesObserver.getValue() != null && packagesObserver.getValue().fetchData() != null && packagesObserver.getValue().fetchData().getItems() != null) {
            // indexOf gives -1 when selectedPackage is not in the current list; with no packages
            // loaded the method returns 0 instead.
            return packagesObserver.getValue().fetchData().getItems().indexOf(selectedPackage);
        }
        return 0;
    }

    /**
     * The search text of the latest fetchTransferStudent call; addFtchedUser reuses it when the
     * server answers 201.
     */
    private String value = "";

    public void fetchTransferStudent(String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(getKey(), value);
        // The server also receives how many recipients are already listed.
        map.put("transferedStudentListLength", String.valueOf(transfereeList.size()));
        this.value = value;
        executeCall(new ApiManager().getDependentCalls(true).fetchTransferStudent(map), fitchedUserObserver);
    }

    public String getKey() {
        // Email gives "email", UserName gives "username", and MobileNumber falls through to
        // "phone".
        return searchType == SearchType.Email ? "email" : searchType == SearchType.UserName ? "username" : "phone";
    }

    /**
     * Returns a string resource id when the fetched person is already listed, otherwise -1, which
     * also covers a missing response and other status codes. The key is read from searchType now,
     * so it matches the search only if searchType has not changed since fetchTransferStudent.
     */
    public int addFtchedUser() {
        if (fitchedUserObserver.getValue() != null && fitchedUserObserver.getValue().fetchData() != null) {
            if (fitchedUserObserver.getValue().fetchData().getStatusCode() == 200) {
                if (fitchedUserObserver.getValue().fetchData().getStudent() != null) {
                    boolean isExist = false;

                    User student = fitchedUserObserver.getValue().fetchData().getStudent();
                    student.setSearch_type(getKey());

                    if (student.getFullName().isEmpty()) {
                        student.setFullName(student.getUserName());
                    }
                    for (User user : transfereeList) {
                        if (student.getId().equals(user.getId()))
                            isExist = true;
                    }

                    if (isExist)
                        return R.string.student_already_on_list;

                    transfereeList.add(student);
                    return -1;
                }
            } else if (fitchedUserObserver.getValue().fetchData().getStatusCode() == 201) {
                // Status 201 builds an entry from the search text alone, with no id. A phone
                // search for 12345 gives full name 12345, phone 12345 and type "phone", so
                // transferBalance puts it in the phones list. A username search sets neither email
                // nor phone.
                boolean isExist = false;

                User user = new User();
                user.setFullName(value);
                user.setAvatarurl("");
                user.setSearch_type(getKey());
                if (getKey().equals("email")) {
                    user.setEmail(value);
                } else if (getKey().equals("phone")) {
                    user.setPhone(value);
                }
                // Entries without an id are compared by full name, which here is the search text.
                for (User listedUser : transfereeList) {
                    if (user.getFullName().equals(listedUser.getFullName()))
                        isExist = true;
                }

                if (isExist)
                    return R.string.student_already_on_list;
                transfereeList.add(user);
            }
        }
        return -1;
    }

    /**
     * Sends one field named by the caller and posts to studentsResponse; transfereeList is not
     * touched.
     */
    public void getStudentsResult(String value, String key) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        executeCall(new ApiManager().getDependentCalls(true).getStudents(map), getStudentsResponse());
    }

    public void transferBalance(Boolean isCharity) {
        ArrayList<String> users = new ArrayList<>();
        ArrayList<String> emails = new ArrayList<>();
        ArrayList<String> phones = new ArrayList<>();

        for (User user : transfereeList) {
            // An id takes priority; only entries without one are routed by the search type
            // recorded when they were added.
            if (user.getId() != null) {
                users.add(user.getId());
            } else if (user.getSearch_type().equals("email")) {
                emails.add(user.getEmail());
            } else if (user.getSearch_type().equals("phone")) {
                phones.add(user.getPhone());
            }
        }

        HashMap<String, Object> map = new HashMap<>();
        if (isCharity) {
            // The flag is sent only when true, and comment is left out when empty, while ids,
            // emails and phones are always sent, possibly as empty lists.
            map.put("isCharityGift", isCharity);
        }
        map.put("ids", users);
        if (!comment.isEmpty())
            map.put("comment", comment);
        map.put("emails", emails);
        map.put("phones", phones);
        map.put("packageId", selectedPackage.getId());
        map.put("balance", transferBalance);

        executeCall(new ApiManager().getDependentCalls(true).transferBalance(map), getTransferObserver());
    }
}
