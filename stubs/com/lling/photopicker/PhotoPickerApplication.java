// Stand-in for the photo picker library's Application base (com.lling.photopicker.PhotoPickerApplication).
// The app's own Application extends it; the app uses nothing of the library's own.
package com.lling.photopicker;

import android.app.Application;

public class PhotoPickerApplication extends Application {
}
