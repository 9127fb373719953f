package com.fenravo.fenravo.viewModel;

/**
 * The view model of AuthenticationActivity. The registration work is AutViewModel's; the steps
 * share the activity's AutViewModel.
 */
public class RegistrationViewModel extends AutViewModel {
}
