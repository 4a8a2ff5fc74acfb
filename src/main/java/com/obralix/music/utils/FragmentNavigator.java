/*
 * Opens screens either as fragments added to a container or as activities started through intents.
 * Fragment routes keep a ScreenStack in step when the host implements it: the current top screen
 * is told it is hidden, or tracking is paused when there is no other top, and the new fragment is
 * pushed before FragmentUtils adds it. Activity routes use startActivityForResult from an Activity
 * context and FLAG_ACTIVITY_NEW_TASK otherwise. All routes except the two add methods catch
 * exceptions, so a failed navigation leaves the current screen in place.
 */
package com.obralix.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.FragmentUtils;
import com.obralix.music.data.models.Genre;
import com.obralix.music.data.models.Playlist;
import com.obralix.music.data.models.Song;
import com.obralix.music.ui.base.BaseActivity;
import com.obralix.music.ui.base.BaseFragment;
import com.obralix.music.ui.base.Screen;
import com.obralix.music.ui.base.ScreenStack;
import com.obralix.music.ui.exclude.BlacklistActivity;
import com.obralix.music.ui.main.AbsMainActivity;
import com.obralix.music.ui.player.ActivityPlayerNew;
import com.obralix.music.ui.playlist.details.PlaylistDetailsFragment_New;
import com.obralix.music.ui.tageditor.ActivityChangeCover;
import com.obralix.music.ui.tageditor.SongTagEditFragment;
import com.utility.DebugLog;

public class FragmentNavigator {

    /**
     * Does nothing when activity or fragment is null. If the top screen is a different one it is
     * hidden; if the stack is empty or already topped by this fragment and the host is a
     * BaseActivity, tracking is paused instead. Without a ScreenStack the fragment is only added.
     */
    public static void addFragment(AppCompatActivity activity, BaseFragment fragment, @IdRes int containerId, boolean allowStateLoss, boolean addToBackStack) {
        if (activity == null || fragment == null) return;
        if (activity instanceof ScreenStack) {
            ScreenStack stack = (ScreenStack) activity;
            Screen prevScreen = stack.peek();
            if (prevScreen != null && prevScreen != fragment) {
                prevScreen.onScreenHidden();
            } else if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).pauseTracking();
            }
            // Pushes this fragment onto the stack before the fragment is added.
            stack.push(fragment);
        }
        FragmentUtils.add(activity.getSupportFragmentManager(), fragment, containerId, allowStateLoss, addToBackStack);
    }

    /**
     * Same stack handling as addFragment, but scoped to a parent fragment's own stack and child
     * manager; with no other top screen, the parent fragment itself is marked hidden. A parent
     * that is not a ScreenStack, including null, skips straight to the add.
     */
    public static void addChildFragment(BaseFragment parentFragment, FragmentManager childFragmentManager, BaseFragment fragment, @IdRes int containerId, boolean allowStateLoss, boolean addToBackStack) {
        if (parentFragment instanceof ScreenStack) {
            ScreenStack stack = (ScreenStack) parentFragment;
            Screen prevScreen = stack.peek();
            if (prevScreen != null && prevScreen != fragment) {
                prevScreen.onScreenHidden();
            } else {
                parentFragment.onScreenHidden();
            }
            stack.push(fragment);
        }
        FragmentUtils.add(childFragmentManager, fragment, containerId, allowStateLoss, addToBackStack);
    }

    /**
     * Open Player page
     */
    public static void openPlayer(Context context) {
        // Passes request code 12; a result comes back to the caller only when context is an
        // Activity.
        openPlayerActivity(context, 12);
    }

    /**
     * Open Player page
     */
    public static void openPlayerActivity(Context context, int requestCode) {
        try {
            Intent intent = new Intent(context, ActivityPlayerNew.class);
            // An Activity context starts for a result; any other context needs
            // FLAG_ACTIVITY_NEW_TASK because it has no task to join, and here also clears
            // activities above an existing player.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Open Queue page
     */
    public static void openQueue(Context context) {
        openQueueActivity(context, 13);
    }

    /**
     * Open Queue page
     */
    public static void openQueueActivity(Context context, int requestCode) {
        try {
            Intent intent = new Intent(context, ActivityPlayerNew.class);
            // Same activity as openPlayerActivity; this extra is what distinguishes the queue
            // route.
            intent.putExtra("EXTRA_QUEUE_PAGE_KEY", 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); //This code will call onNewIntent in ActivityPlayerNew
            // Together with SINGLE_TOP, CLEAR_TOP removes activities above an existing player and
            // reuses it instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void openBlacklist(Context context) {
        openBlacklistActivity(context, 14);
    }

    public static void openBlacklistActivity(Context context, int requestCode) {
        try {
            Intent intent = new Intent(context, BlacklistActivity.class);
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A Song passes only its id; a Genre passes type 4 with the object itself; anything else
     * passes type 1 and is cast to Parcelable, so a non-Parcelable object throws, is logged, and
     * nothing opens.
     */
    public static void openCoverEditor(AppCompatActivity activity, Object mediaObj) {
        try {
            Intent i = new Intent(activity, ActivityChangeCover.class);
            if (mediaObj instanceof Song) {
                i.putExtra("LONG_SONG_ID_KEY", ((Song) mediaObj).getId());
            } else if (mediaObj instanceof Genre) {
                i.putExtra("EDIT_COVER_TYPE_KEY", 4);
                i.putExtra("EDIT_COVER_OBJ", ((Parcelable) mediaObj));
            } else {
                i.putExtra("EDIT_COVER_TYPE_KEY", 1);
                i.putExtra("EDIT_COVER_OBJ", ((Parcelable) mediaObj));
            }
            activity.startActivity(i);
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * Adds a new fragment over android.R.id.content with a back-stack entry and no state loss
     * allowed; any non-null top screen is hidden without an identity check, since the fragment is
     * new. Exceptions are dropped silently.
     */
    public static void openTagEditor(AppCompatActivity activity, Object mediaObj) {
        try {
            SongTagEditFragment fragment = SongTagEditFragment.newInstance(mediaObj);
            if (activity instanceof ScreenStack) {
                ScreenStack stack = (ScreenStack) activity;
                Screen prevScreen = stack.peek();
                if (prevScreen != null) {
                    prevScreen.onScreenHidden();
                } else if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).pauseTracking();
                }
                stack.push(fragment);
            }
            FragmentUtils.add(activity.getSupportFragmentManager(), fragment, android.R.id.content, false, true);
        } catch (Exception ignored) {
        }
    }

    public static void openPlaylistDetails(@NonNull AppCompatActivity activity, Playlist playlist) {
        openPlaylistDetailsWithMode(activity, playlist, false);
    }

    /**
     * The main activity type inserts the fragment through its own addDetailFragment; any other
     * host gets the stack update and a plain add over android.R.id.content, without pausing
     * tracking when the stack is empty.
     */
    public static void openPlaylistDetailsWithMode(@NonNull AppCompatActivity activity, Playlist playlist, boolean isSmartPlaylist) {
        try {
            PlaylistDetailsFragment_New fragment = PlaylistDetailsFragment_New.newInstanceWithFlag(playlist, isSmartPlaylist);

            if (activity instanceof AbsMainActivity) {
                ((AbsMainActivity) activity).addDetailFragment(fragment);
            } else {
                if (activity instanceof ScreenStack) {
                    ScreenStack stack = (ScreenStack) activity;
                    Screen prevScreen = stack.peek();
                    if (prevScreen != null) {
                        prevScreen.onScreenHidden();
                    }
                    stack.push(fragment);
                }
                FragmentUtils.add(activity.getSupportFragmentManager(), fragment, android.R.id.content, false, true);
            }
        } catch (Exception ignored) {}
    }
}
