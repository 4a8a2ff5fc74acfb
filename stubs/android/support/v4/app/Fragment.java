/*
 * Stand-in for android.support.v4.app.Fragment (com.android.support:support-fragment, served by
 * Google's Maven repository, not Maven Central). Glide 3 declares Glide.with(Fragment) for the
 * old support library, so javac needs the type to resolve any Glide.with(...) call. The app uses
 * AndroidX and never passes one.
 */
package android.support.v4.app;

public class Fragment {
}
