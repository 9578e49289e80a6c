package com.solralix.utils.vcard;

/**
 * <p>
 * The class representing the method called during import when appropriate
 * translation method is found from "X-" phone number property for the specific
 * locale.
 * </p>
 */
public interface VCardPhoneNumberTranslationCallback {
    /**
     * <p>
     * Called when appropriate translation is corresponding to the given "X-" type was found.
     * Should return String object which is used filted phone number, which probably has just
     * numbers that are able to be dialed in the "local" area, seen from the user.
     * "Local" here may mean really locale (country), or just the area where we as the device
     * lives.
     * </p>
     * 
     * @param originalValue
     *            Phone number which may not be appropriate for android devices
     * @param type
     *            Type used in {@link android.provider.ContactsContract}
     * @param label
     *            Label String used when type is equal to TYPE_CUSTOM
     * @param isValueChanged
     * 
     * @return Local phone number if translation is available. Return null when
     *         fail to translation. First argument is used there.
     */
    String onValueReceived(String originalValue, int type, String label, boolean isValueChanged);
}
