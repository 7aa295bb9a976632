/*
 * Collects server credentials and queues either a Login message or a register-account message for
 * TrackSyncer. The constructor prefills login and password from SettingsStore, and screen 12 also
 * gets an e-mail field and Register. commandAction stores the typed credentials and clears the
 * shared err list before it enqueues the message. Screen 12 then closes at once; any other screen
 * starts a thread on run, which polls for about 30 seconds for a login or an error.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.gps.ScreenManager;

/**
 * Server account forms: 12 account data (login, password, e-mail, register), 26 server login.
 */
public final class LoginForm extends Form implements CommandListener, Runnable {
    private final int screenId;
    final TextField login;
    final TextField password;
    TextField email;
    final Command okCommand = new Command(Localizer.getInstance().localize("OK"), Command.OK, 1);
    final Command registerCommand = new Command(Localizer.getInstance().localize("Register"), Command.SCREEN, 2);
    /**
     * Identity of the current polling thread: run loops only while this still refers to itself, so
     * Cancel setting it to null ends the poll.
     */
    private Thread waiter;

    public LoginForm(int screenId) {
        super(Localizer.getInstance().localize("accData"));
        this.screenId = screenId;
        login = new TextField(Localizer.getInstance().localize("Login"), SettingsStore.getInstance().getLogin(), 32, TextField.ANY);
        password = new TextField(Localizer.getInstance().localize("Password"), SettingsStore.getInstance().getPassword(), 32, TextField.PASSWORD);
        append(login);
        append(password);
        // Only screen 12 gets the e-mail field and Register, so email stays null elsewhere and the
        // register branch is only reachable from 12.
        if (screenId == 12) {
            email = new TextField(Localizer.getInstance().localize("E-mail"), (String) AppSettings.getValue("email"), 64, TextField.EMAILADDR);
            append(email);
            addCommand(registerCommand);
        }
        addCommand(okCommand);
        addCommand(AppSettings.cancelCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == AppSettings.cancelCommand) {
            waiter = null;
            ScreenManager.popScreen(0);
            return;
        }
        // rec 3 holds the login, rec 2 the password
        SettingsStore.getInstance().setLogin(login.getString());
        SettingsStore.getInstance().setPassword(password.getString());
        // The credentials go to both SettingsStore and AppSettings; the err list is then emptied
        // so run reacts only to errors reported after this request.
        AppSettings.putValue("UL", login.getString());
        AppSettings.putValue("up", password.getString());
        ((Vector) AppSettings.getValue("err")).removeAllElements();
        if (c == registerCommand) {
            AppSettings.putValue("email", email.getString());
            TrackSyncer.getInstance().enqueue(TrackSyncer.createRegisterAccountMessage());
            ScreenManager.popScreen(0);
            return;
        }
        TrackSyncer.clearSessionId();
        CommandMessage msg = new CommandMessage("Login");
        msg.setString("login", login.getString());
        msg.setString("password", password.getString());
        msg.setString("instID", SettingsStore.getInstance().getInstallationId());
        TrackSyncer.getInstance().enqueue(msg);
        // Screen 12 returns without waiting for the result; every other screen waits for it in
        // run.
        if (screenId == 12) {
            ScreenManager.popScreen(0);
        } else {
            waiter = new Thread(this);
            waiter.start();
        }
    }

    /** Waits for LoggedIn, then hands event 1 to the screen that asked for the login. */
    public final void run() {
        Thread me = Thread.currentThread();
        // There are at most 300 rounds of 100 ms, about 30 seconds; on timeout nothing happens and
        // the form stays.
        for (int i = 0; i < 300 && waiter == me; i++) {
            if (TrackSyncer.isLoggedIn()) {
                // the upload privacy screens go on with the upload on event 4; 1 would report it done
                Object caller = ScreenManager.getScreenBelow();
                int id = caller instanceof CommandScreen ? ((CommandScreen) caller).screenId : 0;
                // Screens 111 and 112 get event 4; any other caller gets 1, including a caller
                // that isn't a CommandScreen (id 0).
                ScreenManager.popScreen(id == 111 || id == 112 ? 4 : 1);
                return;
            }
            if (!((Vector) AppSettings.getValue("err")).isEmpty()) {
                // The error screen 9 opens only while this form is still shown, and the thread
                // ends either way.
                if (isShown()) {
                    ScreenManager.openScreen(9);
                }
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }
}
