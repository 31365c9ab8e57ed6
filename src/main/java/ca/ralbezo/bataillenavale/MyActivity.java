/*
 * Base activity for the game screens: it checks network access, shows popups and confirmation
 * dialogs from any thread, and lets a worker thread block until the user answers. Popups and
 * confirmations are posted to the UI thread and tracked through alertDialog and isPopupOpen.
 * confirmeAction creates a zero-permit semaphore that its buttons release, and getAnswer waits on
 * it, so confirmeAction must run before getAnswer. gameController is static, shared by every
 * subclass, and is finalized when the opponent disconnects.
 */
package ca.ralbezo.bataillenavale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ca.ralbezo.bataillenavale.util.log.Log;
import ca.ralbezo.bataillenavale.web.WebAccess;

import java.io.Serializable;
import java.util.concurrent.Semaphore;

public class MyActivity extends Activity implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Default builder, made in onCreate and used by the printPopup overloads that take no builder.
     * It is transient, like alertDialog, so serialization skips it.
     */
    protected transient AlertDialog.Builder mAdb;
    private boolean isPopupOpen = false;
    protected transient AlertDialog alertDialog;
    /**
     * Each confirmeAction replaces this with a zero-permit semaphore. A button tap adds the permit
     * that getAnswer takes.
     */
    private Semaphore synchronizeAnswer;
    private boolean answer;
    private final boolean modeDebug = false;
    protected static GameController gameController;

    private WebAccess webAccess;

    /**
     * Check connection, display error message if you aren't connected and
     * still want to play
     */
    public boolean checkConnection() {

        // WebAccess is built on the first check and reused after that.
        if (webAccess == null) {
            webAccess = new WebAccess(getApplicationContext());
        }

        if (!webAccess.isConnected()) {

            CharSequence text = "You should be connected on a wifi network to play with an another player";

            Log.e("MyActivity", text.toString());

            Context context = getApplicationContext();
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();

        }
        // Returns the connection state even after showing the toast, so each caller decides
        // whether to go on.
        return webAccess.isConnected();

    }

    /**
     * Release background drawables and remove child views recursively
     */
    protected void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // Children are visited before removeAllViews, so every descendant's background callback is
        // cleared too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdb = new AlertDialog.Builder(this);
        mAdb.setTitle("Avertissement");
        mAdb.setIcon(R.drawable.pirate1);
    }

    public void printPopup(String message, int iconId, final AlertDialog.Builder adb) {
        // Every overload ends here or in the titled variant. The dialog is built and shown on the
        // UI thread, so these methods may be called from worker threads.
        runOnUiThread(new PopupThread(message, iconId, adb));
    }

    public void printPopup(String title, String message, int iconId, final AlertDialog.Builder adb) {
        runOnUiThread(new PopupThread(title, message, iconId, adb));
    }

    class PopupThread implements Runnable {
        private String title;
        private String message;
        private int iconId;
        private AlertDialog.Builder adb;

        public PopupThread(String title, String message, int iconId, AlertDialog.Builder adb) {
            this.title = title;
            this.message = message;
            this.iconId = iconId;
            this.adb = adb;
        }

        public PopupThread(String message, int iconId, AlertDialog.Builder adb) {
            // An untitled popup gets an empty title instead of keeping the builder's previous one.
            this("", message, iconId, adb);
        }

        public void run() {
            // The builder may be shared, so each popup overwrites the title, message and icon the
            // last one set.
            isPopupOpen = true;
            adb.setTitle(title);
            adb.setMessage(message);
            adb.setIcon(iconId);

            alertDialog = adb.create();
            alertDialog.show();
        }
    }

    public void printPopup(String message, final AlertDialog.Builder adb) {

        // The peroq icon is the default when none is given.
        this.printPopup(message, R.drawable.peroq, adb);

    }

    public void printPopup(String title, String message, final AlertDialog.Builder adb) {

        this.printPopup(title, message, R.drawable.peroq, adb);

    }

    public void printPopup(String message) {
        this.printPopup(message, mAdb);
    }

    public void printPopup(String title, String message) {
        this.printPopup(title, message, mAdb);
    }

    public void closePopup() {
        // The flag is cleared at once, before the dismiss runs on the UI thread, so a second call
        // does nothing.
        if (isPopupOpen) {
            isPopupOpen = false;
            runOnUiThread(new Runnable() {

                public void run() {
                    alertDialog.dismiss();

                }
            });
        }
    }

    public void opponentDisconnected(boolean opponentAskingDeconnection) {

        if (opponentAskingDeconnection) {
            // Only a positive button is offered, so the answer is true once the user taps it.
            confirmeAction("Your opponent quit, you win !", "Go back to menu");
        } else {
            confirmeAction("We are sorry, connection loosed", "Go back to menu");
        }

        // Runs on its own thread because getAnswer blocks until the dialog button is tapped, and
        // that tap is delivered on the UI thread.
        Thread thread = new Thread() {
            public void run() {
                getAnswer(); // Wait till the player touch the yes button

                // After the tap, the menu opens, the shared gameController is finalized and this
                // screen closes, in that order.
                Intent openMenuActivity = new Intent("android.intent.action.MENU");
                startActivity(openMenuActivity);

                // We close all
                gameController.finalize();

                finish();
            }
        };
        thread.start();
    }

    public void confirmeAction(String question, String positive) {
        confirmeAction(question, positive, null);
    }

    /**
     * Confirm the action but doesn't wait for an answer
     * To wait an answer when there is one, use getAnswer()
     */
    public void confirmeAction(String question, String positive, String negative) {

        AlertDialog.Builder adb = new AlertDialog.Builder(MyActivity.this);
        adb.setTitle(question);
        adb.setIcon(R.drawable.pirate1);

        // A null label leaves that button out, so confirmeAction(question, positive) gives a
        // one-button dialog.
        if (positive != null) {
            adb.setPositiveButton(positive, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    answer = true;
                    synchronizeAnswer.release();
                }
            });
        }

        if (negative != null) {
            adb.setNegativeButton(negative, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    answer = false;
                    synchronizeAnswer.release();
                }
            });
        }

        // The listeners read this field when tapped. The dialog is shown only after this line, so
        // a tap releases this semaphore unless a later confirmeAction has replaced it.
        synchronizeAnswer = new Semaphore(0);

        Log.e("MyActivity", "Asking confirmation");

        // Built on the calling thread and shown on the UI thread. Any open popup is closed first,
        // before the confirmation takes its place.
        final AlertDialog confirmation = adb.create();

        runOnUiThread(new Runnable() {
            public void run() {

                if (isPopupOpen) {
                    closePopup();
                }
                alertDialog = confirmation;
                alertDialog.show();

            }
        });
    }

    /**
     * Wait for an answer
     *
     * @return boolean value corresponding to the answer
     */
    public boolean getAnswer() {
        boolean answer = false;
        try {

            Log.e("MyActivity", "Waiting an answer");

            // Blocks until a button releases the permit. Called on the UI thread, it would keep
            // the tap from ever being delivered.
            synchronizeAnswer.acquire();

            answer = this.answer;

        } catch (InterruptedException e) {
            // On interruption the local stays false, so an interrupted wait reads as a negative
            // answer.
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * Runnable base for subclasses that hand one object to the code they run. obj stays null when
     * the no-argument constructor is used.
     */
    public static abstract class UpdateThread implements Runnable {

        protected Object obj;

        public UpdateThread() {
        }

        public UpdateThread(Object obj) {
            this();
            this.obj = obj;

        }

    }

}
