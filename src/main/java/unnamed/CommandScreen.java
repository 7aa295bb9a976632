/*
 * Runs a family of message, wait, confirmation and track-control screens for a MIDP GPS tracking
 * application, each chosen by a numeric screen id. The constructor creates a view through
 * ScreenFactory. buildCommands then fills the commands, title key, text and header style for the
 * id and enters the model into the view, which reads them back through the ScreenModel getters.
 * onEvent handles show, pop and other navigation events. onAction handles commands, keys and -20
 * ticks; many of those ticks compare the time elapsed since the stamp set by onEvent(0) against
 * timeouts. Screens pass data to each other mostly through AppSettings values such as "mes",
 * "msH", "ltName" and "err", which a caller stores before opening the screen that reads them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import main.gps.BaseScreen;
import main.gps.GPSedMIDlet;
import main.gps.GameView;
import main.gps.ScreenFactory;
import main.gps.ScreenManager;
import main.gps.TrackMap;

/**
 * Instance state covers one screen id. While covered is true, onAction ignores input. When
 * rebuildPending is set, the next show event rebuilds the commands from the current tracker and
 * settings state. The public static helpers checkTrackState, dispatchEvent, checkSharing and
 * retryNextNetwork touch only global state, so they need no instance.
 */
public final class CommandScreen
    extends BaseScreen
    implements ScreenModel
{
	/**
	 * The id of the screen.
	 */
	int screenId;
	
	/**
	 * The type of the view: 0 splash, 2 wait screen, 3 main GPS screen, 4 map, 1 others.
	 */
	private int viewType;
	
	/**
	 * Nothing in the class reassigns this field or heightPercent, so getWidthPercent and
	 * getHeightPercent always report 100.
	 */
	private int widthPercent = 100;
	
	private int heightPercent = 100;
	
	private int scrollOffset = 0;
	
	/**
	 * The text shown by the screen.
	 */
	private Object text = null;
	
	/**
	 * Determines if the text is a localization key.
	 */
	private boolean localizeText = true;
	
	/**
	 * The title key.
	 */
	private String titleKey = null;
	
	/**
	 * Determines if the title needs to be transformed in localized text.
	 */
	private boolean localizeTitle = true;
	
	/**
	 * The header style: 4 the main header, 1 the second header.
	 */
	private byte headerStyle = 1;
	
	private boolean noCache = false;
	
	/**
	 * Determines if the commands are rebuilt the next time the screen is shown.
	 */
	private boolean rebuildPending = false;
	
	/**
	 * Only the builders for screens 5, 23 and 71 set this flag, and only to true; nothing resets
	 * it, so a rebuild keeps it on. isAutoRefresh reports it to the view.
	 */
	private boolean autoRefresh = false;
	
	/**
	 * The text alignment, -1 for the view's default.
	 */
	private byte textAlignment = -1;
	
	/**
	 * The array of commands.
	 */
	private Command[] commands;
	
	/**
	 * The last seen state of the file sender.
	 */
	private byte lastState = -5;
	
	/**
	 * Drives the file-send loop of screen 25. While the flag is true, the first status of 8 or 5
	 * sends the "fTSnd" file once and clears the flag. The 40-second retry sets it back to true.
	 */
	private boolean waitingForSend = true;
	
	private boolean allowBack = true;
	
	/**
	 * One-shot static switch read by event 2 on screen 86. When it is set, that event is swallowed
	 * and the flag is cleared, so each setting skips exactly one event.
	 */
	public static boolean suppressAlert;
	
	/**
	 * Reported by hasDividers; nothing here changes it, so dividers are always requested.
	 */
	private boolean showDividers = true;
	
	private boolean refreshPending = false;
	
	/**
	 * Determines if the SMS charges warning was already shown.
	 */
	private static boolean smsChargesShown;
	
	/**
	 * The command type of the main screen commands.
	 */
	private int mainCommandType;
	
	/**
	 * The command type of the menu commands.
	 */
	private int menuCommandType;
	
	/**
	 * The class constructor.
	 * 
	 * @param screenId the id of the screen
	 * @param viewType the type of the view to create
	 */
	public CommandScreen(int screenId, int viewType)
	{
		// The id and view type are stored and the view is created before buildCommands runs. The
		// builder reads screenId throughout and ends by calling view.enterScreen(this), which
		// needs a view.
		this.screenId = screenId;
		this.viewType = viewType;
		view = ScreenFactory.createScreen(viewType);
		buildCommands();
	}
	
	/**
	 * Builds the set of commands, the title and the text for the screen.
	 */
	private void buildCommands()
	{
		// Each case assigns only the fields it needs. Fields a case leaves alone keep their
		// initial values or, on a rebuild, whatever an earlier run stored. Ids without a case,
		// such as 16, get no commands and no text but still reach view.enterScreen.
		switch (screenId)
		{
			case 1:
				// Screen 1 sets only a text key and no commands. Its input arrives through
				// onAction ids -1, -2 and -20.
				text = "0";
				break;
			case 5:
			case 74:
				// Screens 5 and 74 share one command set. They differ in title, in slot 14 and in
				// autoRefresh. Screen 5 also turns off text localization while setting no text.
				if (screenId == 5)
				{
					localizeText = false;
					headerStyle = 4;
					titleKey = "GPSInf";
				}
				else
				{
					titleKey = "crS";
					headerStyle = 4;
				}
				// mainCommandType is SCREEN when DeviceProfile reports the "SE" platform and BACK
				// otherwise. menuCommandType is OK on Sony Ericsson models and SCREEN otherwise.
				// In MIDP, the command type and the priority argument, where a lower number means
				// more important, decide how the device lays out soft keys and the menu.
				mainCommandType = "SE".equals(DeviceProfile.getInstance().getPlatform()) ? Command.SCREEN : Command.BACK;
				menuCommandType = GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN;
				// Each command always goes into the same index, so slots that a state does not
				// fill stay null, and getCommands hands those nulls to the view. For example, with
				// tracker state 8 and keepsFiles false, slots 1 to 4, 13 and 0 are filled. Slot 14
				// is also filled on screen 74, and on screen 5 only while TrackMap.visible.
				commands = new Command[17];
				commands[1] = new Command(Localizer.getInstance().localize("sC"), menuCommandType, 60);
				// The exit entry uses Command.EXIT on Sony Ericsson models and mainCommandType
				// elsewhere. Its priority of 100 ranks it below every other command in this set,
				// whose highest value is 80.
				commands[2] = new Command(Localizer.getInstance().localize("exC"),
						GPSedMIDlet.sonyEricssonModel ? Command.EXIT : mainCommandType, 100);
				commands[3] = new Command(Localizer.getInstance().localize("hI"), menuCommandType, 70);
				commands[4] = new Command(Localizer.getInstance().localize("abI"), menuCommandType, 80);
				if (Compass.keepsFiles())
				{
					commands[11] = new Command(Localizer.getInstance().localize("TL"), menuCommandType, 50);
				}
				commands[13] = new Command(Localizer.getInstance().localize("SHOW_MY_POSITION"), menuCommandType, 30);
				// The tracker state is read only while building. State 8 adds just slot 0. State 2
				// adds slots 5, 7, 8, 12, 15 and 16, plus slot 6 when files are kept. Any other
				// state adds slots 5, 7 and 10. A change of state therefore shows in the commands
				// only after a rebuild, which the rebuildPending flag requests for the next show
				// event.
				if (LocationTracker.getState() == 8)
				{
					commands[0] = new Command(Localizer.getInstance().localize("StTr"), mainCommandType, 1);
				}
				else if (LocationTracker.getState() == 2)
				{
					commands[5] = new Command(Localizer.getInstance().localize("TRACK_INFO"), menuCommandType, 10);
					if (Compass.keepsFiles())
					{
						commands[6] = new Command(Localizer.getInstance().localize("UPLOAD_TRACK"), menuCommandType, 40);
					}
					commands[16] = new Command(Localizer.getInstance().localize("SHARE"), menuCommandType, 42);
					commands[7] = new Command(Localizer.getInstance().localize("FnTr"), menuCommandType, 30);
					commands[8] = new Command(Localizer.getInstance().localize("psC"), menuCommandType, 25);
					commands[12] = new Command(Localizer.getInstance().localize("ADD_WAYPOINT"), menuCommandType, 23);
					commands[15] = new Command(Localizer.getInstance().localize("Et"), menuCommandType, 45);
				}
				else
				{
					commands[5] = new Command(Localizer.getInstance().localize("TRACK_INFO"), menuCommandType, 10);
					commands[7] = new Command(Localizer.getInstance().localize("FnTr"), menuCommandType, 30);
					commands[10] = new Command(Localizer.getInstance().localize("ctC"), menuCommandType, 25);
				}
				// Slot 14 uses the main command type. Screen 5 gets it at priority 15 only while
				// TrackMap.visible; screen 74 always gets it at priority 7. autoRefresh is turned
				// on only for screen 5.
				if (screenId == 5)
				{
					if (TrackMap.visible)
					{
						commands[14] = new Command(Localizer.getInstance().localize("pA"), mainCommandType, 15);
					}
				}
				else
				{
					commands[14] = new Command(Localizer.getInstance().localize("GPS_INFO"), mainCommandType, 7);
				}
				if (screenId == 5)
				{
					autoRefresh = true;
				}
				break;
			case 7:
				text = "fsws";
				titleKey = "svf";
				break;
			case 8:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.closeCommand };
				}
				// The about text is assembled from two localized parts around the version string,
				// so localizeText is turned off. isContentKey then tells the view that the
				// finished sentence is not a key.
				text = new StringBuffer().append(Localizer.getInstance().localize("a1"))
						.append(GPSedMIDlet.getVersion()).append(Localizer.getInstance().localize("a2")).toString();
				localizeText = false;
				headerStyle = 1;
				titleKey = "about";
				break;
			case 9:
			case 51:
			case 116:
			{
				// Screens 9, 51 and 116 show the queued errors. Slot 0 is a new OK command on 116
				// and the shared stop or close command otherwise. Slot 1 stays null unless the
				// out-of-memory check below fills it.
				commands = new Command[2];
				if (screenId == 116)
				{
					commands[0] = new Command(Localizer.getInstance().localize("OK"),
							GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 1);
				}
				else
				{
					commands[0] = GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.closeCommand;
				}
				StringBuffer buffer = new StringBuffer("");
				// The "err" value must be a Vector, or the cast or size call fails. Each non-null,
				// non-empty code becomes its localized text when Localizer returns one, or stays
				// raw otherwise, and is followed by "~". For the codes "", "URD" and "snt", the
				// buffer holds localized "URD", "~", localized "snt", "~" before the last
				// separator is cut.
				Vector errors = (Vector) AppSettings.getValue("err");
				for (int index = 0; index < errors.size(); index++)
				{
					String code = (String) errors.elementAt(index);
					if (errors.elementAt(index) != null && !errors.elementAt(index).equals(""))
					{
						String localized;
						if ((localized = Localizer.getInstance().localize(code)) != null)
						{
							buffer.append(localized).append("~");
						}
						else
						{
							buffer.append(code).append("~");
						}
					}
				}
				// Drops the final "~". A one-character buffer is left as it is, and when no code
				// qualified the text ends up empty.
				if (buffer.length() > 1)
				{
					buffer.deleteCharAt(buffer.length() - 1);
				}
				// The vector is emptied after reading, so each queued error appears on one error
				// screen only. addError(null) is then called on the emptied list.
				errors.removeAllElements();
				text = buffer.toString();
				// onAction's OutOfMemoryError handler queues "oom" and opens screen 9. This check
				// finds that code's localized text inside the joined message and puts the exit
				// command into slot 1.
				if (buffer.toString().indexOf(Localizer.getInstance().localize("oom")) != -1)
				{
					commands[1] = AppSettings.exitCommand;
				}
				AppSettings.addError(null);
				localizeText = false;
				headerStyle = 1;
				titleKey = "err";
				break;
			}
			case 10:
			case 107:
				commands = new Command[] { AppSettings.cancelCommand };
				titleKey = "s";
				text = "ws";
				break;
			case 11:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand };
				}
				text = "exMs";
				localizeText = true;
				headerStyle = 1;
				titleKey = "EXTapp";
				break;
			case 14:
				commands = new Command[] { new Command(Localizer.getInstance().localize("stop"), Command.STOP, 1) };
				titleKey = "dd";
				text = "pwdd";
				break;
			case 15:
			case 79:
			case 90:
			case 105:
				// Screens 15, 79, 90 and 105 show a message supplied by the caller. The body comes
				// from "mes" and the title from "msH", both displayed as stored, so callers put
				// both values before opening one of these ids. 15 and 79 get the stop or close
				// command; 90 and 105 get a new OK command.
				commands = new Command[1];
				if (screenId != 90 && screenId != 105)
				{
					commands[0] = GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.closeCommand;
				}
				else
				{
					commands[0] = new Command(Localizer.getInstance().localize("OK"),
							GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 1);
				}
				text = AppSettings.getValue("mes");
				localizeText = false;
				headerStyle = 1;
				titleKey = (String) AppSettings.getValue("msH");
				localizeTitle = false;
				break;
			case 22:
				commands = new Command[] { AppSettings.cancelCommand };
				titleKey = "dd";
				text = "pwc";
				break;
			case 23:
				// Screen 23 has seven fixed slots. Slots 1 to 4 always hold the shared settings,
				// exit, help and about commands. Slot 5 holds a STOP-type command only in tracker
				// state 4 or 2, at priority 1 for state 4 and priority 2 or 3 for state 2,
				// depending on the platform flag. Slot 0 exists only outside mode 3.
				commands = new Command[7];
				commands[1] = AppSettings.settingsCommand;
				commands[2] = AppSettings.exitCommand;
				commands[3] = AppSettings.helpCommand;
				commands[4] = AppSettings.aboutCommand;
				if (LocationTracker.getInstance().getMode() == 3)
				{
					text = "CFTL";
					if (!GPSedMIDlet.sonyEricssonModel)
					{
						commands[6] = AppSettings.closeCommand;
						if (LocationTracker.getState() == 4)
						{
							commands[5] = new Command(Localizer.getInstance().localize("FnTr"), Command.STOP, 1);
						}
						else if (LocationTracker.getState() == 2)
						{
							commands[5] = new Command(Localizer.getInstance().localize("FnTr"), Command.STOP, 2);
						}
					}
					else
					{
						// In mode 3, slot 6 holds the stop command on Sony Ericsson models and the
						// close command elsewhere. Outside mode 3, slot 6 is filled only on Sony
						// Ericsson models in state 4 or 2.
						commands[6] = AppSettings.stopCommand;
						if (LocationTracker.getState() == 4)
						{
							commands[5] = new Command(Localizer.getInstance().localize("FnTr"), Command.STOP, 1);
						}
						else if (LocationTracker.getState() == 2)
						{
							commands[5] = new Command(Localizer.getInstance().localize("FnTr"), Command.STOP, 3);
						}
					}
				}
				else
				{
					text = "CFT";
					commands[0] = new Command(Localizer.getInstance().localize("RC"), Command.OK, 1);
					if (!GPSedMIDlet.sonyEricssonModel)
					{
						if (LocationTracker.getState() == 4)
						{
							commands[5] = new Command(Localizer.getInstance().localize("FnTr"), Command.STOP, 1);
						}
						else if (LocationTracker.getState() == 2)
						{
							commands[5] = new Command(Localizer.getInstance().localize("FnTr"), Command.STOP, 2);
						}
					}
					else if (LocationTracker.getState() == 4)
					{
						commands[5] = new Command(Localizer.getInstance().localize("FnTr"), Command.STOP, 1);
						commands[6] = AppSettings.stopCommand;
					}
					else if (LocationTracker.getState() == 2)
					{
						commands[5] = new Command(Localizer.getInstance().localize("FnTr"), Command.STOP, 3);
						commands[6] = AppSettings.stopCommand;
					}
				}
				titleKey = "CLH";
				headerStyle = 1;
				// The screen refreshes automatically and starts vibrate(1003). Each command branch
				// for screen 23 in onAction, -1 to -7, first calls vibrate(0).
				autoRefresh = true;
				GPSedMIDlet.vibrate(1003);
				break;
			case 24:
				if (!GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { new Command(Localizer.getInstance().localize("RS"), Command.OK, 1),
							AppSettings.exitCommand };
				}
				else
				{
					commands = new Command[] { new Command(Localizer.getInstance().localize("RS"), Command.OK, 1),
							AppSettings.exitCommand, AppSettings.stopCommand };
				}
				// The text follows the effective tracker action. Action 6 joins two localized
				// messages with "~". Action 17 or 18 uses the "ucNR" key and clears the action, so
				// building this screen consumes that condition. Any other action uses the "CF" key
				// in mode 3, or a two-part localized text otherwise.
				if (LocationTracker.getInstance().getEffectiveAction() == 6)
				{
					text = new StringBuffer().append(Localizer.getInstance().localize("BT_OFF")).append("~")
							.append(Localizer.getInstance().localize("SFT")).toString();
					localizeText = false;
				}
				else if (LocationTracker.getInstance().getEffectiveAction() != 17 && LocationTracker.getInstance().getEffectiveAction() != 18)
				{
					if (LocationTracker.getInstance().getMode() == 3)
					{
						text = "CF";
					}
					else
					{
						text = new StringBuffer().append(Localizer.getInstance().localize("SFT"))
								.append(Localizer.getInstance().localize("SFR")).toString();
						localizeText = false;
					}
				}
				else
				{
					text = "ucNR";
					LocationTracker.clearAction();
				}
				headerStyle = 1;
				titleKey = "SF";
				break;
			case 25:
				commands = new Command[] { AppSettings.cancelCommand };
				titleKey = "sf";
				text = "pws";
				break;
			case 30:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand };
				}
				text = "gp";
				titleKey = "n?";
				break;
			case 31:
				commands = new Command[] { new Command(Localizer.getInstance().localize("cnt"), Command.OK, 1) };
				titleKey = "btgpsS";
				text = "btgpsc";
				break;
			case 32:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.closeCommand };
				}
				// The track name comes from AppSettings.getTrack for the stored "ltName". When no
				// track is found, the name is "ltName" minus its last six characters, so "ltName"
				// must then be a non-null string of at least six characters. For an 18-character
				// value, the first 12 characters are shown.
				text = new StringBuffer().append(Localizer.getInstance().localize("CT")).append(" ")
						.append(AppSettings.getTrack((String) AppSettings.getValue("ltName")) == null
								? ((String) AppSettings.getValue("ltName")).substring(0,
										((String) AppSettings.getValue("ltName")).length() - 6)
								: AppSettings.getTrack((String) AppSettings.getValue("ltName")).getName())
						.append(" ").append(Localizer.getInstance().localize("CT1")).toString();
				localizeText = false;
				titleKey = "cnt";
				break;
			case 33:
				if (!GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.exitCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.exitCommand,
							AppSettings.stopCommand };
				}
				titleKey = "lapiDNF";
				text = "lapiDNFt";
				break;
			case 34:
				commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.stopCommand };
				text = "SFFT";
				titleKey = "SFF";
				break;
			case 36:
				if (!GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.exitCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.exitCommand, AppSettings.stopCommand };
				}
				text = "SFSE";
				localizeText = true;
				headerStyle = 1;
				titleKey = "SF";
				break;
			case 38:
				titleKey = "faq1";
				text = "fT1";
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.stopCommand };
					break;
				}
				commands = new Command[] { AppSettings.closeCommand };
				break;
			case 39:
				titleKey = "faq2";
				text = "fT2";
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.stopCommand };
					break;
				}
				commands = new Command[] { AppSettings.closeCommand };
				break;
			case 40:
				titleKey = "faq3";
				text = "fT3";
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.stopCommand };
					break;
				}
				commands = new Command[] { AppSettings.closeCommand };
				break;
			case 41:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand };
				}
				// The title is a single blank, shown unlocalized.
				titleKey = " ";
				localizeTitle = false;
				text = "ChDN";
				titleKey = " ";
				headerStyle = 1;
				break;
			case 47:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand };
				}
				// The "mes" value sits between two localized fragments, so the whole text is
				// marked as not being a key.
				text = new StringBuffer().append(Localizer.getInstance().localize("FTF0")).append(" ")
						.append(AppSettings.getValue("mes")).append(" ")
						.append(Localizer.getInstance().localize("FTF1")).toString();
				localizeText = false;
				headerStyle = 1;
				titleKey = "FnTr";
				break;
			case 48:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand };
				}
				// The second fragment is appended only when Compass.keepsFiles is false. Otherwise
				// an empty string is added and the text is just localized "SDSF".
				text = new StringBuffer().append(Localizer.getInstance().localize("SDSF"))
						.append(Compass.keepsFiles() ? "" : Localizer.getInstance().localize("LDN")).toString();
				titleKey = "sdf";
				break;
			case 49:
				if (!GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.exitCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.exitCommand,
							AppSettings.stopCommand };
				}
				titleKey = "ATTENTION";
				text = "DLI";
				break;
			case 50:
				titleKey = "rf";
				text = "pwr";
				commands = new Command[] { AppSettings.cancelCommand };
				break;
			case 52:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.closeCommand };
				}
				text = "miT";
				localizeText = true;
				headerStyle = 1;
				titleKey = "miH";
				break;
			case 54:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.closeCommand };
				}
				text = "sT";
				localizeText = true;
				headerStyle = 1;
				titleKey = "sH";
				break;
			case 57:
				commands = new Command[] { AppSettings.cancelCommand };
				titleKey = "ctg";
				text = "pwc";
				break;
			case 58:
				// Screens 58 to 61 form a sequence in onAction: -1 opens the next id and, on 59
				// and 60, -2 opens the previous one. The keys here depend on whether GPSedMIDlet
				// reports internal GPS.
				if (GPSedMIDlet.hasInternalGps())
				{
					titleKey = "sI1";
					text = "wlig1";
				}
				else
				{
					titleKey = "sE1";
					text = "wleg1";
				}
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { new Command(Localizer.getInstance().localize("cnt"), Command.OK, 1),
							AppSettings.exitCommand, AppSettings.stopCommand };
					break;
				}
				commands = new Command[] { new Command(Localizer.getInstance().localize("cnt"), Command.OK, 1),
						AppSettings.exitCommand };
				break;
			case 59:
				titleKey = "sE1";
				// "sE1" is the default title. Only the internal-GPS branch replaces it; the other
				// two branches choose only the text, based on LocationTracker.isLocationSupported.
				if (GPSedMIDlet.hasInternalGps())
				{
					titleKey = "sI2";
					text = "wlig2";
				}
				else if (LocationTracker.isLocationSupported())
				{
					text = "wleg2";
				}
				else
				{
					text = "wbeg2";
				}
				commands = new Command[] { new Command(Localizer.getInstance().localize("cnt"), Command.OK, 1),
						GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.closeCommand };
				break;
			case 60:
				titleKey = "s3";
				text = "wlig3";
				commands = new Command[] { new Command(Localizer.getInstance().localize("cnt"), Command.OK, 1),
						GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.closeCommand };
				break;
			case 61:
				titleKey = "s4";
				if (GPSedMIDlet.hasInternalGps())
				{
					text = "wlig4";
				}
				else if (LocationTracker.isLocationSupported())
				{
					text = "wleg4";
				}
				else
				{
					text = "wbeg4";
				}
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { new Command(Localizer.getInstance().localize("cnt"), Command.OK, 1),
							AppSettings.stopCommand };
					break;
				}
				commands = new Command[] { new Command(Localizer.getInstance().localize("cnt"), Command.OK, 1),
						AppSettings.closeCommand };
				break;
			case 63:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand };
				}
				// The text embeds the "trTDN" track name. onAction deletes that track on -1 and
				// clears the value on -2 or -3.
				text = new StringBuffer().append(Localizer.getInstance().localize("dT1")).append(" : ")
						.append(AppSettings.getValue("trTDN")).append(' ')
						.append(Localizer.getInstance().localize("dT2")).toString();
				localizeText = false;
				titleKey = "dH";
				break;
			case 64:
				titleKey = "rf";
				text = "pwr";
				commands = new Command[] { AppSettings.cancelCommand };
				break;
			case 66:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.closeCommand };
				}
				// Title and text are localized at build time, and both flags are turned off, so
				// getTitle and the view show these strings unchanged.
				text = Localizer.getInstance().localize("RCT_CHANGED");
				localizeText = false;
				headerStyle = 1;
				titleKey = Localizer.getInstance().localize("RCH");
				localizeTitle = false;
				break;
			case 68:
				titleKey = "dH";
				text = "pwd";
				commands = new Command[] { AppSettings.cancelCommand };
				break;
			case 70:
				commands = new Command[] { new Command(Localizer.getInstance().localize("stop"), Command.STOP, 1) };
				titleKey = "dd";
				text = "pwbd";
				break;
			case 71:
				commands = new Command[] { new Command(Localizer.getInstance().localize("oBr"), Command.OK, 1),
						new Command(Localizer.getInstance().localize("SMS"), Command.OK, 2),
						GPSedMIDlet.sonyEricssonModel ? AppSettings.stopCommand : AppSettings.closeCommand };
				titleKey = "mPos";
				// The position text is read once here and again on every -20 action for screen 71.
				// Together with autoRefresh, this keeps it current.
				text = AppSettings.getInstance().getPositionText();
				localizeText = false;
				autoRefresh = true;
				break;
			case 77:
			case 84:
			case 104:
				commands = new Command[] { AppSettings.cancelCommand };
				titleKey = "s";
				text = "SHARING_TRACK";
				break;
			case 78:
				titleKey = "SAVING";
				text = "fsws";
				break;
			case 80:
				commands = new Command[1];
				commands[0] = new Command(Localizer.getInstance().localize("OK"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 1);
				text = new StringBuffer().append(Localizer.getInstance().localize("ENTER_ACCOUNT_FOR_POSTING_1"))
						.append((String) AppSettings.getValue("POSTING_TO"))
						.append(Localizer.getInstance().localize("ENTER_ACCOUNT_FOR_POSTING_2")).toString();
				titleKey = "ATTENTION";
				localizeText = false;
				break;
			case 81:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand };
				}
				text = "UPLOAD_TRACK_OR_NOT";
				titleKey = "ATTENTION";
				break;
			case 82:
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { new Command(Localizer.getInstance().localize("OK"), Command.OK, 1),
							AppSettings.cancelCommand, AppSettings.stopCommand };
				}
				else
				{
					commands = new Command[] { new Command(Localizer.getInstance().localize("OK"), Command.SCREEN, 1),
							AppSettings.cancelCommand };
				}
				titleKey = "ATTENTION";
				text = "UPLOAD_AND_SHARE";
				break;
			case 85:
			case 86:
				// The title depends on which prompt "mes" holds. Matching localized "ALERT_1" or
				// "ALERT_2" picks a localized title; anything else leaves it empty. onAction for
				// screen 86 makes the same comparisons to decide what each answer changes.
				text = AppSettings.getValue("mes");
				localizeText = false;
				headerStyle = 1;
				titleKey = "";
				if (text.equals(Localizer.getInstance().localize("ALERT_1")))
				{
					titleKey = Localizer.getInstance().localize("SHARE_TRACK");
				}
				else if (text.equals(Localizer.getInstance().localize("ALERT_2")))
				{
					titleKey = Localizer.getInstance().localize("UPLOAD_TRACK");
				}
				localizeTitle = false;
				if (screenId == 86)
				{
					// Screen 86 gets five commands: yes at priority 1, two CANCEL-type commands at
					// priorities 2 and 3, then the shared close and cancel commands. Screen 85
					// gets only OK and dismiss.
					commands = new Command[] {
							new Command(Localizer.getInstance().localize("y"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 1),
							new Command(Localizer.getInstance().localize("n"), Command.CANCEL, 2),
							new Command(Localizer.getInstance().localize("ALWAYS_NO"), Command.CANCEL, 3), AppSettings.closeCommand,
							AppSettings.cancelCommand };
					break;
				}
				commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand };
				break;
			case 88:
			case 91:
			case 122:
				commands = new Command[] { AppSettings.cancelCommand };
				titleKey = "s";
				text = "AUTHORIZATION";
				break;
			case 100:
				titleKey = "ATTENTION";
				text = "WIPE_INFO_CAUTION_TEXT";
				if (GPSedMIDlet.sonyEricssonModel)
				{
					commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.stopCommand };
					break;
				}
				commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand };
				break;
			case 101:
			case 110:
			case 111:
			case 112:
				// Screens 101, 110, 111 and 112 share the privacy choice: two options at
				// priorities 10 and 20, then close, and on 101 a fourth cancel slot. Screens 79
				// and 81 look for the "TRACK_PRIVACY_INPUT_TEXT" key in the screen below them.
				commands = new Command[screenId == 101 ? 4 : 3];
				commands[0] = new Command(Localizer.getInstance().localize("p0"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 10);
				commands[1] = new Command(Localizer.getInstance().localize("p1"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 20);
				commands[2] = AppSettings.closeCommand;
				if (screenId == 101)
				{
					commands[3] = AppSettings.cancelCommand;
				}
				titleKey = "TRACK_PRIVACY";
				text = "TRACK_PRIVACY_INPUT_TEXT";
				break;
			case 102:
			{
				commands = new Command[] {
						new Command(Localizer.getInstance().localize("OK"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 1) };
				localizeText = false;
				// The enabled flags of networks 0 to 3 go to AppSettings.joinNetworkNames, and the
				// joined names sit between the two pending-text fragments.
				StringBuffer buffer = new StringBuffer(Localizer.getInstance().localize("PENDING_TEXT_1"));
				buffer.append(" ")
						.append(AppSettings.joinNetworkNames(new boolean[] { AppSettings.isNetworkEnabled(0),
								AppSettings.isNetworkEnabled(1), AppSettings.isNetworkEnabled(2),
								AppSettings.isNetworkEnabled(3) }))
						.append(" ").append(Localizer.getInstance().localize("PENDING_TEXT_2"));
				text = buffer.toString();
				titleKey = "ATTENTION";
				break;
			}
			case 103:
				localizeText = false;
				titleKey = Localizer.getInstance().localize("err");
				// Network index 3 has its own failure message. Any other value picks a name from
				// AppSettings.networkNames, so failedNetwork must be a valid index there.
				// retryNextNetwork sets it before opening this screen.
				if (AppSettings.failedNetwork == 3)
				{
					text = Localizer.getInstance().localize("AUTH_SN_BLOGGER_FAILED");
				}
				else
				{
					text = new StringBuffer().append(Localizer.getInstance().localize("AUTH_SN_FAILED_1")).append(" ")
							.append(AppSettings.networkNames[AppSettings.failedNetwork]).append(" ")
							.append(Localizer.getInstance().localize("AUTH_SN_FAILED_2")).toString();
				}
				commands = new Command[] {
						new Command(Localizer.getInstance().localize("OK"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 1) };
				break;
			case 108:
				titleKey = "cmt";
				text = "TRACK_FINISHED_NOT_SHARED_SUCCESS";
				commands = new Command[] {
						new Command(Localizer.getInstance().localize("y"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 1),
						new Command(Localizer.getInstance().localize("n"), Command.CANCEL, 2),
						new Command(Localizer.getInstance().localize("ALWAYS_NO"), Command.CANCEL, 3) };
				break;
			case 109:
				titleKey = "cmt";
				text = "TRACK_FINISHED_NOT_UPLOADED_NOT_SHARED_SUCCESS";
				commands = new Command[] {
						new Command(Localizer.getInstance().localize("UPLOAD"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 1),
						new Command(Localizer.getInstance().localize("SHARE"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 10),
						new Command(Localizer.getInstance().localize("n"), Command.CANCEL, 2),
						new Command(Localizer.getInstance().localize("ALWAYS_NO"), Command.CANCEL, 3) };
				break;
			case 114:
				commands = new Command[] {
						new Command(Localizer.getInstance().localize("OK"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 1) };
				titleKey = "ATTENTION";
				text = "ENTER_ACCOUNT_FOR_UPLOAD";
				break;
			case 115:
				titleKey = "ATTENTION";
				text = "SMS_CHARGES";
				commands = new Command[] {
						new Command(Localizer.getInstance().localize("OK"), GPSedMIDlet.sonyEricssonModel ? Command.OK : Command.SCREEN, 1) };
				break;
			case 118:
				titleKey = "ATTENTION";
				text = "DO_YOU_WANT_TO_PICK_UP";
				commands = new Command[] { AppSettings.okCommand, AppSettings.dismissCommand, AppSettings.cancelCommand };
				break;
			case 121:
				commands = new Command[] { AppSettings.cancelCommand };
				titleKey = "ADDRESS_BOOK";
				text = "ADDRESS_BOOK_OPENING_WAIT_INFO";
				break;
			case 123:
				titleKey = "s";
				text = "ws";
				break;
			default:
				break;
		}
		// The view is entered only after every field for the id is set, so it reads a complete
		// model. Ids without a case also reach this call.
		view.enterScreen(this);
	}
	
	/**
	 * Handles the events sent to the screen.
	 *
	 * @param event the event id
	 */
	public final void onEvent(int event)
	{
		// Event 2 is handled per screen id. Ids without a branch, and the ids that reach the end,
		// fall through to popScreen(2).
		if (event == 2)
		{
			if (screenId == 111)
			{
				ScreenManager.popScreen(event);
				return;
			}
			if (screenId == 110)
			{
				// Screen 110 first needs a stored login and password; without them it opens 26,
				// waits briefly and opens 80. With them, it reads the first queued error code, and
				// only the numeric code 23 leads to screen 81. An empty vector, a null code or a
				// non-numeric code throws an exception, which is caught, leaving failed true, so
				// error screen 9 opens. Example: "23" gives 81 and "5" gives 9.
				if (SettingsStore.getInstance().getLogin() == null || SettingsStore.getInstance().getPassword() == null)
				{
					ScreenManager.openScreen(26);
					AppSettings.sleepBriefly();
					ScreenManager.openScreen(80);
					return;
				}
				boolean failed = true;
				try
				{
					Vector errors = (Vector) AppSettings.getValue("err");
					String code = (String) errors.elementAt(0);
					if (Integer.parseInt(code) == 23)
					{
						failed = false;
					}
				}
				catch (Exception e)
				{
				}
				if (failed)
				{
					ScreenManager.openScreen(9);
					return;
				}
				SettingsForm.sharing = false;
				ScreenManager.openScreen(81);
				return;
			}
			if (screenId == 7)
			{
				ScreenManager.openScreen(9);
				return;
			}
			if (screenId == 25)
			{
				// Screen 25 closes FileSender before popping, the same cleanup its -1 command
				// performs.
				FileSender.getInstance().close();
				ScreenManager.popScreen(event);
				return;
			}
			if (screenId == 32)
			{
				// Screen 32 forgets the last track in both SettingsStore and "ltName" before
				// opening 51. A later -1 on screen 5 or 74 therefore opens 17 instead of 32.
				SettingsStore.getInstance().setLastTrackName("");
				AppSettings.putValue("ltName", null);
				ScreenManager.openScreen(51);
				return;
			}
			if (screenId == 23 || screenId == 16 || screenId == 5 || screenId == 47)
			{
				ScreenManager.openScreen(9);
				return;
			}
			if (screenId == 10 || screenId == 50 || screenId == 77 || screenId == 88)
			{
				ScreenManager.popScreen(event);
				return;
			}
			if (screenId == 64)
			{
				Compass.reset();
				ScreenManager.popScreen(event);
				return;
			}
			if (screenId == 22)
			{
				ScreenManager.openScreen(24);
				return;
			}
			if (screenId == 57)
			{
				ScreenManager.popScreen(2);
				return;
			}
			if (screenId == 14)
			{
				ScreenManager.openScreen(3);
				return;
			}
			if (screenId == 70)
			{
				ScreenManager.openScreen(9);
				return;
			}
			if (screenId == 86)
			{
				// The static suppressAlert flag swallows one event 2. Otherwise the code opens 26,
				// stores an error title and the localized "AUTH_FAILED" text, and opens 90, which
				// reads both values when it is built.
				if (suppressAlert)
				{
					suppressAlert = false;
					return;
				}
				ScreenManager.openScreen(26);
				AppSettings.putValue("msH", Localizer.getInstance().localize("err"));
				AppSettings.putValue("mes", Localizer.getInstance().localize("AUTH_FAILED"));
				ScreenManager.openScreen(90);
				return;
			}
			if (screenId == 91 || screenId == 122)
			{
				AppSettings.putValue("msH", Localizer.getInstance().localize("err"));
				AppSettings.putValue("mes", Localizer.getInstance().localize("CHECK_SN_ACCOUNT"));
				ScreenManager.openScreen(90);
				return;
			}
			if (screenId == 104)
			{
				// Screens 104 and 105 end a social post. showPostResult stores the outcome and
				// opens 105 when passed true or 79 when passed false.
				showPostResult(true);
				return;
			}
			if (screenId == 105)
			{
				showPostResult(false);
				return;
			}
			if (screenId == 81)
			{
				ScreenManager.popScreen(event);
				return;
			}
			if (screenId == 107)
			{
				ScreenManager.popScreen(event);
				return;
			}
			ScreenManager.popScreen(event);
		}
		else if (event == 30)
		{
			// Event 30 re-enters the current model into the view and redraws it, without
			// rebuilding commands or text.
			view.enterScreen(this);
			view.redraw();
		}
		else if (event == 31)
		{
			// Event 31 sends screens 5, 16 and 74 to dispatchEvent. Screen 23 reopens itself while
			// the effective action is 11.
			switch (screenId)
			{
				case 5:
				case 16:
				case 74:
					dispatchEvent(event, screenId);
					return;
				case 23:
					if (LocationTracker.getInstance().getEffectiveAction() == 11)
					{
						ScreenManager.openScreen(23);
						return;
					}
					dispatchEvent(event, screenId);
					return;
				case 47:
					// Screen 47 continues through checkTrackState when uploads run on an interval.
					// Otherwise it copies the stored track state into the tracker and pops with 8.
					if (AppSettings.getUploadInterval() > 0L)
					{
						checkTrackState(true, screenId);
						return;
					}
					LocationTracker.setState(AppSettings.getInstance().getTrackState());
					ScreenManager.popScreen(8);
					return;
				case 86:
					ScreenManager.popScreen(event);
					return;
				case 101:
					ScreenManager.popScreen(event);
					break;
				default:
					break;
			}
		}
		else if (event == 1)
		{
			switch (screenId)
			{
				// Event 1 on screens 1 and 14 sets covered, so later onAction calls on this
				// instance are dropped. Screen 1 sets it after opening 3, screen 14 before.
				case 1:
					ScreenManager.openScreen(3);
					covered = true;
					return;
				case 5:
				case 74:
					// A stored track state of 8 is moved into LocationTracker, and the stored
					// state is reset to 0, before dispatchEvent reads availabilityResult or
					// reopens this screen.
					if (AppSettings.getInstance().getTrackState() == 8)
					{
						LocationTracker.setState(AppSettings.getInstance().getTrackState());
						AppSettings.getInstance().setTrackState((byte) 0);
					}
					dispatchEvent(event, screenId);
					return;
				case 7:
					ScreenManager.popScreen(31);
					return;
				case 10:
					ScreenManager.popScreen(event);
					return;
				case 14:
					covered = true;
					ScreenManager.openScreen(3);
					return;
				case 22:
					ScreenManager.openScreen(5);
					return;
				case 23:
					if (LocationTracker.getInstance().getEffectiveAction() == 11)
					{
						ScreenManager.openScreen(23);
						return;
					}
					ScreenManager.popScreen(0);
					return;
				case 24:
					ScreenManager.openScreen(3);
					return;
				case 30:
					// Screen 30 pops only while TrackSyncer is not running; otherwise the event is
					// dropped.
					if (!TrackSyncer.isRunning())
					{
						ScreenManager.popScreen(event);
						return;
					}
					break;
				case 32:
					// Screen 32 restores the last track: Compass saves, AppSettings restores, the
					// map timer restarts, and screen 16 opens.
					Compass.getInstance().save();
					AppSettings.restoreTrack();
					TrackMap.getInstance().startTimer();
					ScreenManager.openScreen(16);
					return;
				case 34:
					ScreenManager.popScreen(5);
					return;
				case 47:
					LocationTracker.setState(AppSettings.getInstance().getTrackState());
					ScreenManager.popScreen(8);
					return;
				case 50:
					ScreenManager.popScreen(31);
					return;
				case 57:
					// Screen 57 stores a new empty TrackPoint as the location and opens 5, and
					// only then stores the profile.
					AppSettings.getInstance().setLocation(new TrackPoint());
					ScreenManager.openScreen(5);
					SettingsStore.getInstance().storeProfile();
					return;
				case 70:
					covered = true;
					ScreenManager.popScreen(0);
					return;
				case 77:
				case 88:
					ScreenManager.popScreen(event);
					return;
				case 79:
					showPostResult(false);
					return;
				case 81:
					ScreenManager.popScreen(event);
					return;
				case 84:
					return;
				case 86:
					// What screen 86 does next depends on what is queued. A queued upload logs in,
					// a queued sync opens 89, and neither opens privacy screen 101. Event 4
					// repeats this chain.
					if (AppSettings.uploadQueued)
					{
						AppSettings.getInstance().login(true);
						return;
					}
					if (AppSettings.syncQueued)
					{
						ScreenManager.openScreen(89);
						return;
					}
					ScreenManager.openScreen(101);
					return;
				case 91:
				case 122:
					// failedLogins counts the login results still expected on screens 91 and 122.
					// Each result either pushes the network's settings screen onto
					// failedLoginScreens, when snResult is 1, or stores the hash. While more than
					// one result is pending, the counter only drops by one; the last result
					// decides the next screen. With two networks, the first event records and
					// decrements to 1, and the second records and moves on.
					if (AppSettings.failedLogins == 1)
					{
						if (TrackSyncer.snResult == 1)
						{
							AppSettings.failedLoginScreens.push(new Integer(AppSettings.getNetworkScreen(TrackSyncer.snServiceType)));
						}
						else
						{
							AppSettings.getInstance().storeHash(TrackSyncer.snServiceType);
						}
						// With no failed network, 91 goes to 101 when nothing is queued and to 102
						// otherwise, and 122 goes back to 110. With failures, retryNextNetwork
						// pops one failed network and shows it.
						if (AppSettings.failedLoginScreens.isEmpty())
						{
							if (screenId == 91)
							{
								if (!AppSettings.uploadQueued && !AppSettings.syncQueued)
								{
									ScreenManager.openScreen(101);
									return;
								}
								ScreenManager.openScreen(102);
								return;
							}
							if (screenId == 122)
							{
								ScreenManager.openScreen(110);
								return;
							}
							break;
						}
						retryNextNetwork();
						return;
					}
					if (TrackSyncer.snResult == 1)
					{
						AppSettings.failedLoginScreens.push(new Integer(AppSettings.getNetworkScreen(TrackSyncer.snServiceType)));
					}
					else
					{
						AppSettings.getInstance().storeHash(TrackSyncer.snServiceType);
					}
					AppSettings.failedLogins--;
					return;
				case 104:
					showPostResult(true);
					return;
				case 105:
					showPostResult(false);
					return;
				case 107:
					// With auto-start on and the current track not shared, screen 107 hands a
					// stored state 8 to the tracker and asks about sharing on 108. Otherwise it
					// pops, waits briefly and shows the uploaded-success message on 90.
					if (AppSettings.getAutoStart() && !AppSettings.getCurrentTrack().isShared())
					{
						if (AppSettings.getInstance().getTrackState() == 8)
						{
							LocationTracker.setState((byte) 8);
							AppSettings.getInstance().setTrackState((byte) 0);
						}
						ScreenManager.openScreen(108);
						return;
					}
					ScreenManager.popScreen(event);
					AppSettings.sleepBriefly();
					AppSettings.putValue("msH", Localizer.getInstance().localize("cmt"));
					AppSettings.putValue("mes", Localizer.getInstance().localize("TRACK_FINISHED_AND_UPLOADED_SUCCESS"));
					ScreenManager.openScreen(90);
					return;
				case 108:
					ScreenManager.popScreen(event);
					return;
				case 109:
				case 112:
					// Screens 109 and 112 pop, then store a success title and message and open 90,
					// which displays them.
					ScreenManager.popScreen(event);
					AppSettings.sleepBriefly();
					AppSettings.putValue("msH", Localizer.getInstance().localize("SUCCESS"));
					AppSettings.putValue("mes", Localizer.getInstance().localize("TSS"));
					ScreenManager.openScreen(90);
					return;
				case 110:
					if (SettingsForm.sharing)
					{
						showPostResult(false);
						SettingsForm.sharing = false;
						return;
					}
					covered = false;
					onAction(AppSettings.getCurrentTrack().getAccessType() == 1 ? -2 : -1);
					return;
				case 111:
					ScreenManager.popScreen(event);
					return;
				case 123:
				{
					String login = "";
					String password = "";
					// Screen 123 walks networks 0 to 3 in order. For each enabled one, it selects
					// the network index, loads that network's login and password values, sets them
					// as the social login and enqueues one socialize message. It then enters
					// sharing mode and opens 77, even when no network was enabled.
					for (int network = 0; network <= 3; network++)
					{
						if (AppSettings.isNetworkEnabled(network))
						{
							AppSettings.setNetworkIndex(network);
							switch (network)
							{
								case 0:
									login = (String) AppSettings.getValue("LOGIN_FACEBOOK");
									password = (String) AppSettings.getValue("PASSWORD_FACEBOOK");
									break;
								case 1:
									login = (String) AppSettings.getValue("LOGIN_MYSPACE");
									password = (String) AppSettings.getValue("PASSWORD_MYSPACE");
									break;
								case 2:
									login = (String) AppSettings.getValue("LOGIN_TWITTER");
									password = (String) AppSettings.getValue("PASSWORD_TWITTER");
									break;
								case 3:
									login = (String) AppSettings.getValue("LOGIN_BLOGGER");
									password = (String) AppSettings.getValue("PASSWORD_BLOGGER");
									break;
								default:
									break;
							}
							AppSettings.setSocialLogin(login, password);
							TrackSyncer syncer = TrackSyncer.getInstance();
							TrackSyncer.getInstance();
							syncer.enqueue(TrackSyncer.createSocializeMessage());
						}
					}
					SettingsForm.sharing = true;
					ScreenManager.openScreen(77);
					return;
				}
				default:
					return;
			}
		}
		else if (event == 3)
		{
			// Event 3 sends screens 5, 16, 23 and 74 to dispatchEvent. Screen 32 switches the
			// interval mode to 0, pops and sets map type 4. Screens 86 and 87 rerun the show path
			// through onEvent(0). All other ids pop with 0.
			switch (screenId)
			{
				case 5:
				case 16:
				case 23:
				case 74:
					dispatchEvent(event, screenId);
					return;
				case 32:
					SettingsStore.getInstance().setIntervalMode(0);
					AppSettings.applyUploadInterval();
					ScreenManager.popScreen(event);
					AppSettings.setMapType((byte) 4);
					return;
				case 81:
					ScreenManager.popScreen(0);
					return;
				case 86:
				case 87:
					onEvent(0);
					return;
				default:
					ScreenManager.popScreen(0);
					return;
			}
		}
		else if (event == 4)
		{
			switch (screenId)
			{
				// Event 4 sends screens 5, 16, 74, 109, 111 and 112 to dispatchEvent, whose case 4
				// treats 109, 111 and 112 specially. Screen 32 saves and opens 16.
				case 5:
				case 16:
				case 74:
				case 109:
				case 111:
				case 112:
					dispatchEvent(event, screenId);
					return;
				case 32:
					Compass.getInstance().save();
					ScreenManager.openScreen(16);
					return;
				case 86:
					if (AppSettings.uploadQueued)
					{
						AppSettings.getInstance().login(true);
						return;
					}
					if (AppSettings.syncQueued)
					{
						ScreenManager.openScreen(89);
						return;
					}
					ScreenManager.openScreen(101);
					break;
				default:
					break;
			}
		}
		else if (event == 5)
		{
			switch (screenId)
			{
				// Event 5 starts or finishes the track on screens 5, 16 and 74 through
				// checkTrackState, without skipping save screen 7. Other ids open the saving
				// screen only when Compass keeps files.
				case 5:
				case 16:
				case 74:
					checkTrackState(false, screenId);
					return;
				default:
					if (Compass.keepsFiles())
					{
						SettingsForm.openSavingScreen();
						return;
					}
					break;
			}
		}
		else if (event == 99)
		{
			switch (screenId)
			{
				// Screen 110 receives event 99 when screen 79 or 81 pops with 99. It passes 99
				// further down only if the screen below is a SettingsForm whose title is one of
				// the four localized network settings titles; otherwise it pops with 0.
				case 110:
					if (ScreenManager.getScreenBelow() instanceof SettingsForm
							&& (((SettingsForm) ScreenManager.getScreenBelow()).getTitle()
									.equals(Localizer.getInstance().localize("MYSPACE_SETTINGS"))
									|| ((SettingsForm) ScreenManager.getScreenBelow()).getTitle()
											.equals(Localizer.getInstance().localize("FACEBOOK_SETTINGS"))
									|| ((SettingsForm) ScreenManager.getScreenBelow()).getTitle()
											.equals(Localizer.getInstance().localize("TWITTER_SETTINGS"))
									|| ((SettingsForm) ScreenManager.getScreenBelow()).getTitle()
											.equals(Localizer.getInstance().localize("BLOGGER_SETTINGS"))))
					{
						ScreenManager.popScreen(event);
						return;
					}
					ScreenManager.popScreen(0);
					break;
				default:
					break;
			}
		}
		else if (event == 0)
		{
			// Event 0 shows the screen. Screen 16 with tracker state 8 opens screen 5 instead of
			// showing its own view.
			covered = false;
			if (screenId == 16 && LocationTracker.getState() == 8)
			{
				ScreenManager.openScreen(5);
			}
			else
			{
				// A pending rebuild first hides the current view, then clears the flag, then
				// rebuilds commands, title and text from current state before the view is shown.
				if (view == null || rebuildPending)
				{
					if (view != null)
					{
						view.onHide();
					}
					rebuildPending = false;
					buildCommands();
				}
				// The shown time is stamped before onShow. Every timeout in onAction and navigate
				// measures elapsed time from this stamp, and hide sets it back to 0.
				AppSettings.setScreenShownTime(System.currentTimeMillis());
				view.onShow();
			}
			if (screenId == 7)
			{
				// Screen 7 saves through Compass on each show; its -20 tick then watches
				// Compass.getStatus.
				Compass.getInstance().save();
				return;
			}
			if (screenId == 50)
			{
				// Screen 50 loads the last track. A track found under "ltName" becomes current and
				// is saved as current; otherwise a new Entry(true) is used. loadTrack(false) then
				// starts, and the -20 handler follows the status.
				if (AppSettings.getTrack((String) AppSettings.getValue("ltName")) != null)
				{
					AppSettings.setCurrentTrack(AppSettings.getTrack((String) AppSettings.getValue("ltName")));
					SettingsStore.getInstance().saveCurrentTrack(AppSettings.getCurrentTrack());
				}
				else
				{
					AppSettings.setCurrentTrack(new Entry(true));
				}
				Compass.getInstance().loadTrack(false);
				return;
			}
			if (screenId == 64)
			{
				// Screen 64 swaps in the stored copy of the current track when one exists under
				// its file name, then starts loading.
				Entry track = AppSettings.getCurrentTrack();
				if (AppSettings.getTrack(track.getFileName()) != null)
				{
					AppSettings.setCurrentTrack(AppSettings.getTrack(track.getFileName()));
				}
				Compass.getInstance().loadTrack(false);
				return;
			}
			if (screenId == 68)
			{
				// Screen 68 starts the delete and marks the progress view busy unless the status
				// is already 61. The cast requires a ProgressForm view, and the -20 handler
				// retries while busy.
				Compass.getInstance().startDelete();
				if (Compass.getStatus() != 61)
				{
					((ProgressForm) view).setBusy(true);
				}
			}
			else if (screenId == 11)
			{
				// Screen 11 starts TrackSyncer only if it is not running already. Screen 121
				// starts the contact import that its -20 tick waits for.
				if (!TrackSyncer.isRunning())
				{
					TrackSyncer.getInstance();
					TrackSyncer.start();
				}
			}
			else if (screenId == 121)
			{
				AppSettings.importContacts();
			}
		}
	}
	
	/**
	 * Stops the screen and hides its view.
	 */
	public final void hide()
	{
		// covered blocks input. Resetting the shown time to 0 makes every elapsed-time check read
		// the full clock value, far over any limit, until the next show stamps it again.
		covered = true;
		AppSettings.setScreenShownTime(0L);
		view.onHide();
	}
	
	/**
	 * Handles the command and key actions of the screen.
	 *
	 * @param id the action id
	 */
	public final void onAction(int id)
	{
		// Input is dropped while covered. hide, several navigation branches and markCovered set
		// it, and the show event clears it.
		if (covered)
		{
			return;
		}
		try
		{
			// Ids of 0 or above, and of -100 or below, are keys and never reach the screen switch.
			// Only 204/223 and 206/224 act, and only on screens 5 and 74, by replaying a target as
			// onAction(-target). Example: 204 on screen 74 with tracker state 2 gives target 6 and
			// onAction(-6), which opens 16.
			if (id <= -100 || id >= 0)
			{
				int target = -1;
				switch (id)
				{
					case 204:
					case 223:
						if (screenId == 5)
						{
							if (TrackMap.visible)
							{
								target = 15;
							}
						}
						else if (screenId == 74)
						{
							if (LocationTracker.getState() != 8)
							{
								target = 6;
							}
							else
							{
								target = 15;
							}
						}
						if (target > 0)
						{
							onAction(-target);
						}
						return;
					case 206:
					case 224:
						// On screen 5, 206/224 choose 6 unless the tracker state is 8, and then 15
						// only while the map is visible. On screen 74 they always choose 15.
						if (screenId == 5)
						{
							if (LocationTracker.getState() != 8)
							{
								target = 6;
							}
							else if (TrackMap.visible)
							{
								target = 15;
							}
						}
						else if (screenId == 74)
						{
							target = 15;
						}
						if (target > 0)
						{
							onAction(-target);
							return;
						}
						return;
					default:
						return;
				}
			}
			// Ids -99 to -1 are handled per screen id; -20 is the polling tick that many screens
			// check against timeouts.
			switch (screenId)
			{
				case 1:
					if (id == -1)
					{
						ScreenManager.openScreen(3);
						return;
					}
					if (id == -2)
					{
						ScreenManager.openScreen(5);
						return;
					}
					if (id == -20)
					{
						// On -20, screen 1 uses the saved GPS choice when auto-connect is 0 and
						// the stored GPS mode is above 1, marking the splash ready first;
						// otherwise it waits through navigate(false, 0). The cast requires screen
						// 1's view to be a SplashScreen.
						if (AppSettings.getInstance().getAutoConnect() == 0 && AppSettings.getGpsMode() > 1)
						{
							((SplashScreen) view).markReady((byte) 1);
							navigate(true, (byte) AppSettings.getGpsMode());
							return;
						}
						navigate(false, (byte) 0);
						return;
					}
					return;
				case 5:
				case 74:
					switch (id)
					{
						case -20:
							// The -20 checks for screens 5 and 74 run in order and stop at the
							// first match. Action 6 queues the BT_OFF error, only if the list is
							// empty, and opens 9. Action 1 with connection state 0 and more than
							// 60 s since the last fix opens 23. Action 11 more than 4 s after
							// showing opens 23. Compass status 1 reports "USF". Each opening of 23
							// also requests a rebuild.
							if (LocationTracker.getInstance().getEffectiveAction() == 6)
							{
								if (AppSettings.getErrors().size() == 0)
								{
									AppSettings.addError(null);
									AppSettings.addError("BT_OFF");
								}
								GPSedMIDlet.vibrate(1000);
								ScreenManager.openScreen(9);
								return;
							}
							if (LocationTracker.getInstance().getEffectiveAction() == 1 && ConnectionWorker.getInstance().getConnectionState() == 0
									&& LocationTracker.getInstance().millisSinceFix() > 60000L)
							{
								GPSedMIDlet.vibrate(600);
								ScreenManager.openScreen(23);
								rebuildPending = true;
								return;
							}
							if (LocationTracker.getInstance().getEffectiveAction() == 11
									&& System.currentTimeMillis() - AppSettings.getScreenShownTime() > 4000L)
							{
								ScreenManager.openScreen(23);
								rebuildPending = true;
								return;
							}
							if (Compass.getStatus() == 1)
							{
								AppSettings.addError(null);
								AppSettings.addError("USF");
								ScreenManager.openScreen(9);
							}
							return;
						case -17:
							checkSharing();
							return;
						case -16:
							ScreenManager.openScreen(67);
							return;
						case -15:
							if (screenId == 74)
							{
								ScreenManager.openScreen(5);
								return;
							}
							ScreenManager.openScreen(74);
							return;
						case -14:
							ScreenManager.openScreen(71);
							return;
						case -13:
							// A waypoint needs a position. With no tracker points, the current
							// track's last point is copied into a new GpsFix; otherwise the newest
							// tracker point is used. With a position in "wpos", screen 65 opens;
							// without one, a message goes to screen 15.
							if (LocationTracker.getCount() == 0)
							{
								GpsFix gpsFix = new GpsFix();
								if (AppSettings.getCurrentTrack().getLastPoint() != null)
								{
									gpsFix.copyFrom(AppSettings.getCurrentTrack().getLastPoint());
									AppSettings.putValue("wpos", gpsFix);
								}
							}
							else
							{
								AppSettings.putValue("wpos", LocationTracker.getPosition(LocationTracker.getCount() - 1));
							}
							if (AppSettings.getValue("wpos") != null)
							{
								ScreenManager.openScreen(65);
								return;
							}
							AppSettings.putValue("msH", Localizer.getInstance().localize("ADD_WAYPOINT"));
							AppSettings.putValue("mes", Localizer.getInstance().localize("sWPM"));
							ScreenManager.openScreen(15);
							return;
						case -12:
							new ScanThread(this).start();
							return;
						case -11:
							// -11 resumes the track. The tracker state becomes 2, the duration is
							// set to now minus the track's start time, the same screen reopens and
							// the map timer starts.
							LocationTracker.setState((byte) 2);
							AppSettings.getCurrentTrack().setDuration(
									System.currentTimeMillis() - AppSettings.getCurrentTrack().getStartTime());
							ScreenManager.openScreen(screenId);
							TrackMap.getInstance().startTimer();
							return;
						case -10:
							if (screenId == 5)
							{
								if (TrackMap.visible)
								{
									ScreenManager.openScreen(74);
									return;
								}
								return;
							}
							if (screenId == 74)
							{
								if (LocationTracker.getState() != 8)
								{
									ScreenManager.openScreen(16);
									return;
								}
								ScreenManager.openScreen(5);
								return;
							}
							return;
						case -9:
							// -9 and -8 set the stored track state to 4 or 8 and let
							// checkTrackState start or finish the track; -8 resets the map first.
							TrackMap.getInstance().stopTimer();
							AppSettings.getInstance().setTrackState((byte) 4);
							checkTrackState(false, screenId);
							return;
						case -8:
							TrackMap.getInstance().reset();
							AppSettings.getInstance().setTrackState((byte) 8);
							checkTrackState(false, screenId);
							return;
						case -7:
							// -7 opens 112 when neither upload nor sync is queued, and 113
							// otherwise.
							if (!AppSettings.uploadQueued && !AppSettings.syncQueued)
							{
								ScreenManager.openScreen(112);
								return;
							}
							ScreenManager.openScreen(113);
							return;
						case -6:
							// The rebuild request makes the commands match the tracker state when
							// this screen is shown again after 16.
							rebuildPending = true;
							ScreenManager.openScreen(16);
							return;
						case -5:
							ScreenManager.openScreen(8);
							return;
						case -4:
							ScreenManager.openScreen(46);
							return;
						case -3:
							ScreenManager.openScreen(11);
							return;
						case -2:
							ScreenManager.openScreen(6);
							return;
						case -1:
							// -1 opens 32 when a last track name is stored and 17 otherwise. Both
							// paths request a rebuild.
							if (AppSettings.getValue("ltName") != null)
							{
								ScreenManager.openScreen(32);
							}
							else
							{
								ScreenManager.openScreen(17);
							}
							rebuildPending = true;
							return;
						default:
							return;
					}
				case 7:
					// Screen 7 polls Compass on -20. Status 1 or 3 sets tracker state 8 and opens
					// 34. Status 5 fires the game view's OK command. Status 13 forgets the last
					// track, queues "FNF" and pops with 2. Any other status cancels and opens 34
					// once 45 s have passed since showing.
					if (id == -20)
					{
						byte status;
						if ((status = Compass.getStatus()) != 1 && status != 3)
						{
							if (status == 5)
							{
								GameView.getInstance().dispatchCommand(GameView.okCommand);
								return;
							}
							if (status == 13)
							{
								SettingsStore.getInstance().setLastTrackName("");
								AppSettings.putValue("ltName", null);
								AppSettings.addError(null);
								AppSettings.addError("FNF");
								ScreenManager.popScreen(2);
								return;
							}
							if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 45000L)
							{
								Compass.cancel();
								ScreenManager.openScreen(34);
							}
							return;
						}
						LocationTracker.setState((byte) 8);
						ScreenManager.openScreen(34);
					}
					return;
				case 8:
				case 38:
				case 39:
				case 40:
				case 52:
				case 54:
					// These informational screens react only to -1, which pops with 0.
					if (id == -1)
					{
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 9:
				case 15:
				case 90:
				case 116:
					if (id == -1)
					{
						// A screen-15 message that contains localized "ENTER_BLOG_NAME" pops with
						// 100 instead of 0. The cast expects "mes" to have held a String. -2 on
						// these screens shuts the application down.
						if (screenId == 15
								&& ((String) text).indexOf(Localizer.getInstance().localize("ENTER_BLOG_NAME")) != -1)
						{
							ScreenManager.popScreen(100);
							return;
						}
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -2)
					{
						GPSedMIDlet.shutdown();
						return;
					}
					return;
				case 10:
				case 107:
					switch (id)
					{
						case -1:
							// -1 on screens 10 and 107 stops TrackSyncer and pops with 3.
							TrackSyncer.stop();
							ScreenManager.popScreen(3);
							return;
						default:
							return;
					}
				case 11:
					if (id == -1)
					{
						GPSedMIDlet.shutdown();
						return;
					}
					if (id == -2)
					{
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -3)
					{
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 14:
					switch (id)
					{
						// Screen 14 polls navigate on -20 without the saved-GPS path; -1 requests
						// a tracker refresh and opens 3.
						case -20:
							navigate(false, (byte) 2);
							return;
						case -1:
							LocationTracker.getInstance().requestRefresh();
							ScreenManager.openScreen(3);
							return;
						default:
							return;
					}
				case 22:
					switch (id)
					{
						// Screen 22 polls the same way with gpsMode 3; -1 refreshes and opens 24.
						case -20:
							navigate(false, (byte) 3);
							return;
						case -1:
							LocationTracker.getInstance().requestRefresh();
							ScreenManager.openScreen(24);
							return;
						default:
							return;
					}
				case 23:
					if (id == -1)
					{
						// -1 stops the vibration started by buildCommands, clears the tracker
						// action and asks for a new connection before popping. -6 finishes the
						// track through checkTrackState.
						GPSedMIDlet.vibrate(0);
						LocationTracker.clearAction();
						LocationTracker.getInstance().requestConnect();
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -2)
					{
						GPSedMIDlet.vibrate(0);
						ScreenManager.openScreen(6);
						return;
					}
					if (id == -3)
					{
						GPSedMIDlet.vibrate(0);
						ScreenManager.openScreen(11);
						return;
					}
					if (id == -4)
					{
						GPSedMIDlet.vibrate(0);
						ScreenManager.openScreen(46);
						return;
					}
					if (id == -5)
					{
						GPSedMIDlet.vibrate(0);
						ScreenManager.openScreen(8);
						return;
					}
					if (id == -6)
					{
						GPSedMIDlet.vibrate(0);
						TrackMap.getInstance().reset();
						AppSettings.getInstance().setTrackState((byte) 8);
						checkTrackState(false, screenId);
						return;
					}
					if (id == -7)
					{
						GPSedMIDlet.vibrate(0);
						ScreenManager.popScreen(0);
						return;
					}
					// The -20 tick pops screen 23 as soon as the effective action is no longer 11.
					if (id == -20 && LocationTracker.getInstance().getEffectiveAction() != 11)
					{
						GPSedMIDlet.vibrate(0);
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 24:
					if (id == -1)
					{
						// On screen 24, -1 refreshes and opens 14 in mode 2 or 22 in mode 3; in
						// any other mode it does nothing.
						if (LocationTracker.getInstance().getMode() == 2)
						{
							LocationTracker.getInstance().requestRefresh();
							ScreenManager.openScreen(14);
							return;
						}
						if (LocationTracker.getInstance().getMode() == 3)
						{
							LocationTracker.getInstance().requestRefresh();
							ScreenManager.openScreen(22);
							return;
						}
						return;
					}
					if (id == -2)
					{
						ScreenManager.openScreen(11);
						return;
					}
					if (id == -3)
					{
						ScreenManager.openScreen(11);
						return;
					}
					if (id == -4)
					{
						ScreenManager.openScreen(62);
						return;
					}
					return;
				case 25:
					switch (id)
					{
						case -20:
						{
							// Screen 25 drives FileSender on each -20 tick. lastState starts at
							// -5, which differs from the statuses compared here, so the first
							// status always counts as a change. Entering status 1 stamps the time,
							// and any other new status clears the stamp to 0.
							byte state = FileSender.getInstance().getStatus();
							if (lastState != state)
							{
								lastState = state;
								if (state == 1)
								{
									AppSettings.getInstance().setLastTimestamp(System.currentTimeMillis());
								}
								else
								{
									AppSettings.getInstance().setLastTimestamp(0L);
								}
							}
							// The condition is false only when the status is 8 or 5 and
							// waitingForSend is still true. That case sends the "fTSnd" file once
							// and clears the flag. Example: the first tick with status 8 sends;
							// the next tick with status 8 enters the block, matches nothing and
							// only checks the 80-second limit.
							if (state != 8 && state != 5 || !waitingForSend)
							{
								if (state == 0)
								{
									FileSender.getInstance().send(FileSender.getInstance().getFileName());
									return;
								}
								if (state == 5)
								{
									FileSender.getInstance().close();
									AppSettings.putValue("msH", Localizer.getInstance().localize("sBT"));
									AppSettings.putValue("mes", Localizer.getInstance().localize("TSs"));
									ScreenManager.popScreen(1);
									return;
								}
								if (state == 16)
								{
									// Status 16 turns FileSender's error code into one message
									// key. Codes 9 and 12 fire the game view's error command and
									// return without opening screen 9. Every other code, including
									// unknown ones, opens 9.
									AppSettings.addError(null);
									switch (FileSender.getInstance().getError())
									{
										case 1:
											AppSettings.addError("US");
											break;
										case 6:
											AppSettings.addError(new StringBuffer()
													.append(Localizer.getInstance().localize("BT_OFF")).append("~")
													.append(Localizer.getInstance().localize("SFT")).toString());
											break;
										case 9:
											AppSettings.addError("SeSe");
											GameView.getInstance().dispatchCommand(GameView.errorCommand);
											return;
										case 12:
											AppSettings.addError("SeC");
											GameView.getInstance().dispatchCommand(GameView.errorCommand);
											return;
										case 17:
										case 18:
											AppSettings.addError("ucNR1");
											break;
										case 39:
											AppSettings.addError("ppSR");
											break;
										case 42:
										case 59:
										case 67:
											AppSettings.addError("RN");
											break;
										case 63:
											AppSettings.addError("FN");
											break;
										default:
											AppSettings.addError("UNEXPECTED_ERROR");
											break;
									}
									ScreenManager.openScreen(9);
									return;
								}
								// A status 1 that has lasted more than 40 s restarts the send. The
								// stamp is renewed, FileSender is reset, waitingForSend goes back
								// to true and "fTSnd" is sent again. After 41 s in status 1 a
								// resend happens, and the next one can follow 40 s later.
								if (state == 1
										&& System.currentTimeMillis() - AppSettings.getInstance().getLastTimestamp() > 40000L)
								{
									AppSettings.getInstance().setLastTimestamp(System.currentTimeMillis());
									FileSender.getInstance().reset();
									waitingForSend = true;
									FileSender.getInstance().send((String) AppSettings.getValue("fTSnd"));
									return;
								}
								// After more than 80 s on screen, the localized "SeFT" text is
								// queued as an error, the sender is closed and the screen pops
								// with 2.
								if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 80000L)
								{
									AppSettings.addError(Localizer.getInstance().localize("SeFT"));
									localizeText = false;
									FileSender.getInstance().close();
									ScreenManager.popScreen(2);
								}
								return;
							}
							FileSender.getInstance().send((String) AppSettings.getValue("fTSnd"));
							waitingForSend = false;
							return;
						}
						case -1:
							FileSender.getInstance().close();
							ScreenManager.popScreen(0);
							return;
						default:
							return;
					}
				case 30:
					if (id == -1)
					{
						// Screen 30's -1 opens 10 and then enqueues the register-account message.
						ScreenManager.openScreen(10);
						TrackSyncer.getInstance().enqueue(TrackSyncer.createRegisterAccountMessage());
						return;
					}
					if (id == -2)
					{
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -3)
					{
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 31:
					if (id == -1)
					{
						// Screen 31's continue command switches the tracker to mode 2 and opens
						// 14.
						LocationTracker.getInstance().setMode((byte) 2);
						ScreenManager.openScreen(14);
						return;
					}
					return;
				case 32:
					if (id == -1)
					{
						// Screen 32's -1 loads the last track through screen 50. Map type 4 is set
						// only when Compass keeps files.
						if (Compass.keepsFiles())
						{
							AppSettings.setMapType((byte) 4);
						}
						ScreenManager.openScreen(50);
						TrackMap.getInstance().startTimer();
						return;
					}
					if (id == -2)
					{
						ScreenManager.openScreen(17);
						return;
					}
					if (id == -3)
					{
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 33:
					if (id == -1)
					{
						LocationTracker.getInstance().setMode((byte) 3);
						ScreenManager.openScreen(22);
						return;
					}
					if (id == -2)
					{
						ScreenManager.openScreen(31);
						return;
					}
					if (id == -3)
					{
						ScreenManager.openScreen(11);
						return;
					}
					if (id == -4)
					{
						// In MIDP, Display.setCurrent(null) asks the device to move the
						// application to the background. Screen 33 uses it for -4, and screen 49
						// for -3.
						Display.getDisplay(GPSedMIDlet.getInstance()).setCurrent(null);
						return;
					}
					return;
				case 34:
					if (id == -1)
					{
						ScreenManager.popScreen(5);
						AppSettings.setMapType((byte) 4);
						return;
					}
					if (id == -2)
					{
						// Screen 34's -2 switches to interval mode 3 and map type 2 when the
						// upload interval is under 60000 ms. Without a login it opens 26; with one
						// it pops with 4.
						if (AppSettings.getUploadInterval() < 60000L)
						{
							SettingsStore.getInstance().setIntervalMode(3);
							AppSettings.applyUploadInterval();
							AppSettings.setMapType((byte) 2);
						}
						TrackSyncer.getInstance();
						if (!TrackSyncer.isLoggedIn())
						{
							ScreenManager.openScreen(26);
							return;
						}
						ScreenManager.popScreen(4);
						return;
					}
					if (id == -3)
					{
						ScreenManager.openScreen(5);
						return;
					}
					return;
				case 36:
					if (id == -1)
					{
						ScreenManager.openScreen(11);
						return;
					}
					if (id == -2)
					{
						ScreenManager.openScreen(11);
						return;
					}
					return;
				case 41:
					if (id == -1)
					{
						// Screen 41 clears the action, refreshes, and opens 14 in mode 2 or 22 in
						// any other mode.
						LocationTracker.clearAction();
						if (LocationTracker.getInstance().getMode() == 2)
						{
							LocationTracker.getInstance().requestRefresh();
							ScreenManager.openScreen(14);
							return;
						}
						LocationTracker.getInstance().requestRefresh();
						ScreenManager.openScreen(22);
						return;
					}
					if (id == -2)
					{
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -3)
					{
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 47:
					if (id == -1)
					{
						// Screen 47's -1 sets stored track state 8 and finishes through
						// checkTrackState.
						AppSettings.getInstance().setTrackState((byte) 8);
						checkTrackState(false, screenId);
						return;
					}
					if (id == -2)
					{
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -3)
					{
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 48:
					if (id == -1)
					{
						// Screen 48 pops with 4 on -1. -2 and -3 clear the tracker action and open
						// 5.
						ScreenManager.popScreen(4);
						return;
					}
					if (id == -2)
					{
						LocationTracker.clearAction();
						ScreenManager.openScreen(5);
						return;
					}
					if (id == -3)
					{
						LocationTracker.clearAction();
						ScreenManager.openScreen(5);
						return;
					}
					return;
				case 49:
					if (id == -2)
					{
						LocationTracker.clearAction();
						ScreenManager.openScreen(5);
						return;
					}
					if (id == -1)
					{
						// Screen 49's -1 pops with 4 when logged in and opens 26 otherwise.
						TrackSyncer.getInstance();
						if (TrackSyncer.isLoggedIn())
						{
							ScreenManager.popScreen(4);
							return;
						}
						ScreenManager.openScreen(26);
						return;
					}
					if (id == -3)
					{
						Display.getDisplay(GPSedMIDlet.getInstance()).setCurrent(null);
						return;
					}
					return;
				case 50:
					if (id == -1)
					{
						// Screen 50's -1 cancels the load. On -20, status 17 or 13 drops the
						// current track and the last name, queues errors and fires the error
						// command. Status 5 sets tracker state 2; with an upload interval it
						// uploads and opens 5 when logged in, or opens 26. Any other status
						// cancels after 20 s and reports "URD".
						Compass.cancel();
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -20)
					{
						byte status;
						if ((status = Compass.getStatus()) == 17)
						{
							AppSettings.addError(null);
							AppSettings.addError("URD");
							AppSettings.addError("snt");
							AppSettings.setCurrentTrack(null);
							SettingsStore.getInstance().setLastTrackName("");
							AppSettings.putValue("ltName", null);
							GameView.getInstance().dispatchCommand(GameView.errorCommand);
							return;
						}
						if (status == 13)
						{
							AppSettings.addError(null);
							AppSettings.addError("FNF");
							AppSettings.addError("snt");
							AppSettings.setCurrentTrack(null);
							SettingsStore.getInstance().setLastTrackName("");
							AppSettings.putValue("ltName", null);
							GameView.getInstance().dispatchCommand(GameView.errorCommand);
							return;
						}
						if (status == 5)
						{
							LocationTracker.setState((byte) 2);
							if (AppSettings.getUploadInterval() > 0L)
							{
								TrackSyncer.getInstance();
								if (TrackSyncer.isLoggedIn())
								{
									Compass.getInstance().upload();
									ScreenManager.openScreen(5);
									return;
								}
								ScreenManager.openScreen(26);
								return;
							}
							ScreenManager.openScreen(5);
							return;
						}
						if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 20000L)
						{
							Compass.cancel();
							AppSettings.addError(null);
							AppSettings.addError("URD");
							GameView.getInstance().dispatchCommand(GameView.errorCommand);
						}
						return;
					}
					return;
				case 51:
					if (id == -1)
					{
						ScreenManager.openScreen(17);
						return;
					}
					return;
				case 57:
					switch (id)
					{
						case -20:
						{
							// Screen 57's -20 tick reacts to the effective action. Most branches
							// use a 30-second window from the shown time: inside it the action is
							// usually cleared, and past it screen 15, 36 or 24 opens. Action 0
							// keeps asking to connect until 30 s, and actions 17 and 18 become 11
							// after 30 s.
							switch (LocationTracker.getInstance().getEffectiveAction())
							{
								case 0:
									if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 30000L)
									{
										AppSettings.putValue("mes", Localizer.getInstance().localize("uc"));
										AppSettings.putValue("msH", LocationTracker.getInstance().buildStatusText());
										ScreenManager.openScreen(15);
										break;
									}
									LocationTracker.getInstance().requestConnect();
									break;
								case 1:
								case 10:
									AppSettings.getInstance().setLocation(new TrackPoint());
									covered = false;
									GameView.getInstance().dispatchCommand(GameView.okCommand);
									break;
								case 3:
									if (System.currentTimeMillis() - AppSettings.getScreenShownTime() >= 30000L)
									{
										LocationTracker.clearAction();
									}
									break;
								case 6:
									ScreenManager.openScreen(24);
									break;
								case 8:
									if (System.currentTimeMillis() - AppSettings.getScreenShownTime() < 30000L)
									{
										LocationTracker.clearAction();
										break;
									}
									AppSettings.putValue("mes", Localizer.getInstance().localize("uc"));
									AppSettings.putValue("msH", LocationTracker.getInstance().buildStatusText());
									ScreenManager.openScreen(15);
									LocationTracker.clearAction();
									break;
								case 9:
									if (System.currentTimeMillis() - AppSettings.getScreenShownTime() < 30000L)
									{
										LocationTracker.clearAction();
										break;
									}
									ScreenManager.openScreen(36);
									LocationTracker.clearAction();
									break;
								case 11:
									if (System.currentTimeMillis() - AppSettings.getScreenShownTime() < 30000L)
									{
										LocationTracker.clearAction();
										break;
									}
									AppSettings.putValue("mes", Localizer.getInstance().localize("uc"));
									AppSettings.putValue("msH", LocationTracker.getInstance().buildStatusText());
									ScreenManager.openScreen(15);
									LocationTracker.clearAction();
									break;
								case 12:
									if (System.currentTimeMillis() - AppSettings.getScreenShownTime() < 30000L)
									{
										LocationTracker.clearAction();
										try
										{
											Thread.sleep(200L);
											break;
										}
										catch (InterruptedException e)
										{
											break;
										}
									}
									ScreenManager.openScreen(24);
									break;
								case 17:
								case 18:
									if (System.currentTimeMillis() - AppSettings.getScreenShownTime() < 30000L)
									{
										LocationTracker.clearAction();
										break;
									}
									LocationTracker.getInstance();
									LocationTracker.setAction((byte) 11);
									break;
								default:
									break;
							}
							// After the switch, the title becomes the tracker's status text, shown
							// as is. After 35 s the screen cancels through onAction(-1), which
							// stops the connection worker, refreshes and opens 3.
							titleKey = LocationTracker.getInstance().buildStatusText();
							localizeTitle = false;
							if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 35000L)
							{
								onAction(-1);
							}
							return;
						}
						case -1:
							ConnectionWorker.getInstance().stopRunning();
							LocationTracker.getInstance().requestRefresh();
							ScreenManager.openScreen(3);
							return;
						default:
							return;
					}
				case 58:
					if (id == -1)
					{
						// Screen 58's -1 opens 59; -2 and -3 open 11.
						ScreenManager.openScreen(screenId + 1);
						return;
					}
					if (id == -2)
					{
						ScreenManager.openScreen(11);
						return;
					}
					if (id == -3)
					{
						ScreenManager.openScreen(11);
						return;
					}
					return;
				case 59:
				case 60:
					// Screens 59 and 60 step forward with -1 and back with -2. -3 opens 12 and -4
					// opens 27.
					if (id == -1)
					{
						ScreenManager.openScreen(screenId + 1);
						return;
					}
					if (id == -2)
					{
						ScreenManager.openScreen(screenId - 1);
						return;
					}
					if (id == -3)
					{
						ScreenManager.openScreen(12);
						return;
					}
					if (id == -4)
					{
						ScreenManager.openScreen(27);
						return;
					}
					return;
				case 61:
					if (id == -1)
					{
						// Screen 61's -1 chooses mode 3 and screen 22 when location is supported,
						// and mode 2 and screen 14 otherwise. Any other id goes back to 60.
						if (LocationTracker.isLocationSupported())
						{
							LocationTracker.getInstance().setMode((byte) 3);
							ScreenManager.openScreen(22);
							return;
						}
						LocationTracker.getInstance().setMode((byte) 2);
						ScreenManager.openScreen(14);
						return;
					}
					ScreenManager.openScreen(screenId - 1);
					return;
				case 63:
					if (id == -1)
					{
						// A delete result other than 5 queues "FND" and pops with 2. On 5 the
						// delete is finished and the success message is built from "trTDN" before
						// the track is removed and the value cleared. The screen then pops with
						// 31.
						if (Compass.getInstance().deleteTrack((String) AppSettings.getValue("trTDN")) != 5)
						{
							AppSettings.addError(null);
							AppSettings.addError("FND");
							ScreenManager.popScreen(2);
							return;
						}
						Compass.getInstance().finishDelete();
						AppSettings.putValue("mes",
								new StringBuffer().append(Localizer.getInstance().localize("TSD1")).append(" ")
										.append(AppSettings.getValue("trTDN")).append(" ")
										.append(Localizer.getInstance().localize("TSD2")).toString());
						AppSettings.putValue("msH", Localizer.getInstance().localize("cmt"));
						AppSettings.removeTrack((String) AppSettings.getValue("trTDN"));
						AppSettings.putValue("trTDN", null);
						ScreenManager.popScreen(31);
						return;
					}
					if (id == -2)
					{
						AppSettings.putValue("trTDN", null);
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -3)
					{
						AppSettings.putValue("trTDN", null);
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 64:
					if (id == -1)
					{
						Compass.cancel();
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -20)
					{
						byte status;
						// Screen 64's -20 pops with 4 on status 5, but only after 5 s on screen.
						// Statuses 17, 13 and 3 report their own errors and reset Compass. Any
						// other status gives up after 20 s.
						if ((status = Compass.getStatus()) == 5
								&& System.currentTimeMillis() - AppSettings.getScreenShownTime() > 5000L)
						{
							ScreenManager.popScreen(4);
							return;
						}
						if (status == 17)
						{
							AppSettings.addError(null);
							AppSettings.addError("URD");
							AppSettings.addError("Old");
							GameView.getInstance().dispatchCommand(GameView.errorCommand);
							Compass.reset();
							return;
						}
						if (status == 13)
						{
							AppSettings.addError(null);
							AppSettings.addError("FNF");
							GameView.getInstance().dispatchCommand(GameView.errorCommand);
							Compass.reset();
							return;
						}
						if (status == 3)
						{
							AppSettings.addError(null);
							AppSettings.addError("SE");
							GameView.getInstance().dispatchCommand(GameView.errorCommand);
							Compass.reset();
							return;
						}
						if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 20000L)
						{
							Compass.cancel();
							AppSettings.addError(null);
							AppSettings.addError("URD");
							GameView.getInstance().dispatchCommand(GameView.errorCommand);
							Compass.reset();
						}
						return;
					}
					return;
				case 66:
					if (id == -1)
					{
						ScreenManager.openScreen(5);
						return;
					}
					return;
				case 68:
					if (id == -1)
					{
						// Screen 68's -1 cancels and clears "trTDN" only while the status is 61,
						// then pops.
						if (Compass.getStatus() == 61)
						{
							Compass.cancel();
							AppSettings.putValue("trTDN", null);
						}
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -20)
					{
						// While the view is busy, each tick retries the delete. Once the status
						// reaches 61, the view leaves the busy state and the shown time is
						// restamped, so the 20-second limit below counts from that moment.
						if (((ProgressForm) view).isBusy())
						{
							Compass.getInstance().startDelete();
							if (Compass.getStatus() == 61)
							{
								((ProgressForm) view).setBusy(false);
								AppSettings.setScreenShownTime(System.currentTimeMillis());
								return;
							}
							return;
						}
						// Any status other than 61 ends the wait. Status 5 builds the message
						// before removing the track and clearing "trTDN". Other listed codes queue
						// a matching error, unknown codes queue none, and all of them pop with 2.
						if (Compass.getStatus() != 61)
						{
							byte status;
							if ((status = Compass.getStatus()) == 5)
							{
								AppSettings.putValue("mes",
										new StringBuffer().append(Localizer.getInstance().localize("TSD1")).append(" ")
												.append(AppSettings.getValue("trTDN")).append(" ")
												.append(Localizer.getInstance().localize("TSD2")).toString());
								AppSettings.putValue("msH", Localizer.getInstance().localize("cmt"));
								AppSettings.removeTrack((String) AppSettings.getValue("trTDN"));
								AppSettings.putValue("trTDN", null);
								Compass.getInstance().finishDelete();
								ScreenManager.popScreen(31);
								return;
							}
							AppSettings.addError(null);
							switch (status)
							{
								case -11:
									AppSettings.addError("UDFS");
									break;
								case -8:
									AppSettings.addError("UDF");
									break;
								case 9:
									AppSettings.addError("UDFO");
									break;
								case 13:
								case 17:
									AppSettings.addError("FND");
									break;
								default:
									break;
							}
							ScreenManager.popScreen(2);
							return;
						}
						if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 20000L)
						{
							Compass.cancel();
							AppSettings.addError(null);
							AppSettings.addError("UDF");
							ScreenManager.popScreen(2);
							return;
						}
					}
					return;
				case 70:
					switch (id)
					{
						case -20:
						{
							byte state;
							// Screen 70's -20 starts discovery on status 0 and fires OK on status
							// 5. Status 16 maps codes 11 and 12 to errors and pops with 2. After
							// 30 s the discovery is cancelled and the screen pops with 0.
							if ((state = FileSender.getInstance().getStatus()) == 0)
							{
								FileSender.getInstance().discover();
								return;
							}
							if (state == 5)
							{
								GameView.getInstance().dispatchCommand(GameView.okCommand);
								return;
							}
							if (state == 16)
							{
								switch (FileSender.getInstance().getError())
								{
									case 11:
										AppSettings.addError("ucNR1");
										break;
									case 12:
										AppSettings.addError("ucC");
										break;
									default:
										break;
								}
								ScreenManager.popScreen(2);
								return;
							}
							if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 30000L)
							{
								FileSender.getInstance().cancel();
								ScreenManager.popScreen(0);
							}
							return;
						}
						case -1:
							FileSender.getInstance().cancel();
							ScreenManager.popScreen(0);
							return;
						default:
							return;
					}
				case 71:
					if (id == -1)
					{
						// Screen 71's -1 builds the URL and tries to open it. A
						// ConnectionNotFoundException is ignored, and either way a message
						// containing the URL is shown on 15.
						StringBuffer url = AppSettings.buildUrl(true);
						try
						{
							GPSedMIDlet.openUrl(url.toString());
						}
						catch (ConnectionNotFoundException e)
						{
						}
						AppSettings.putValue("mes", new StringBuffer().append(Localizer.getInstance().localize("oB"))
								.append(" ").append(url).toString());
						AppSettings.putValue("msH", Localizer.getInstance().localize("oBr"));
						ScreenManager.openScreen(15);
						return;
					}
					if (id == -2)
					{
						// smsChargesShown is static, so the charges notice on 115 appears only on
						// the first SMS request while the class stays loaded. Later requests go
						// straight to 118, and any command on 115 also leads to 118.
						if (!smsChargesShown)
						{
							smsChargesShown = true;
							ScreenManager.openScreen(115);
							return;
						}
						ScreenManager.openScreen(118);
						return;
					}
					if (id == -3)
					{
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -20)
					{
						text = AppSettings.getInstance().getPositionText();
						return;
					}
					return;
				case 77:
				case 84:
				case 88:
				case 91:
				case 104:
				case 122:
					switch (id)
					{
						case -1:
							if (screenId == 77)
							{
								SettingsForm.sharing = false;
							}
							TrackSyncer.stop();
							ScreenManager.popScreen(0);
							return;
						default:
							return;
					}
				case 79:
					if (id == -1)
					{
						// In buildCommands, only screens 101, 110, 111 and 112 carry the
						// "TRACK_PRIVACY_INPUT_TEXT" key. When the screen below is one of them,
						// this screen pops with 99, which screen 110 handles in onEvent, and
						// "ltName" is cleared.
						if (ScreenManager.getScreenBelow() instanceof CommandScreen
								&& ((CommandScreen) ScreenManager.getScreenBelow()).text.equals("TRACK_PRIVACY_INPUT_TEXT"))
						{
							ScreenManager.popScreen(99);
							AppSettings.putValue("ltName", null);
							return;
						}
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 80:
					if (id == -1)
					{
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 81:
					if (id == -1)
					{
						// Screen 81's -1 uploads and opens 10 when logged in; otherwise it opens
						// 26 and requests a rebuild. -2 and -3 pop with 99 to a privacy screen
						// below, or with 0 otherwise.
						TrackSyncer.getInstance();
						if (TrackSyncer.isLoggedIn())
						{
							Compass.getInstance().upload();
							ScreenManager.openScreen(10);
							return;
						}
						ScreenManager.openScreen(26);
						rebuildPending = true;
						return;
					}
					if (id != -2 && id != -3)
					{
						return;
					}
					if (ScreenManager.getScreenBelow() instanceof CommandScreen
							&& ((CommandScreen) ScreenManager.getScreenBelow()).text.equals("TRACK_PRIVACY_INPUT_TEXT"))
					{
						ScreenManager.popScreen(99);
						return;
					}
					ScreenManager.popScreen(0);
					return;
				case 82:
					if (id == -1)
					{
						// Screen 82's -1 opens 83; -2 and -3 pop.
						ScreenManager.openScreen(83);
						return;
					}
					if (id != -2 && id != -3)
					{
						return;
					}
					ScreenManager.popScreen(0);
					return;
				case 85:
					switch (id)
					{
						case -2:
							ScreenManager.popScreen(0);
							return;
						case -1:
							ScreenManager.openScreen(76);
							return;
						default:
							return;
					}
				case 86:
					switch (id)
					{
						case -5:
							ScreenManager.openScreen(5);
							return;
						case -4:
							ScreenManager.popScreen(0);
							return;
						case -3:
							// -3 is the permanent no. For "ALERT_1", upload is disabled and prompt
							// 1 switched off, and the "ALERT_2" prompt follows on a new 86 when
							// sync is enabled. For "ALERT_2", sync and prompt 2 are switched off.
							// Both paths can end in endPrompts(2, false).
							if (text.equals(Localizer.getInstance().localize("ALERT_1")))
							{
								AppSettings.setUploadEnabled(false);
								SettingsStore.getInstance().setPromptEnabled(false, 1);
								if (AppSettings.getSyncEnabled())
								{
									AppSettings.putValue("mes", Localizer.getInstance().localize("ALERT_2"));
									ScreenManager.openScreen(86);
									return;
								}
								SettingsForm.endPrompts((byte) 2, false);
								return;
							}
							if (text.equals(Localizer.getInstance().localize("ALERT_2")))
							{
								AppSettings.setSyncEnabled(false);
								SettingsStore.getInstance().setPromptEnabled(false, 2);
								SettingsForm.endPrompts((byte) 2, false);
								return;
							}
							return;
						case -2:
							// -2 only drops the queued request for this prompt, again chaining to
							// the "ALERT_2" prompt when sync is enabled.
							if (text.equals(Localizer.getInstance().localize("ALERT_1")))
							{
								AppSettings.uploadQueued = false;
								if (AppSettings.getSyncEnabled())
								{
									AppSettings.putValue("mes", Localizer.getInstance().localize("ALERT_2"));
									ScreenManager.openScreen(86);
									return;
								}
								SettingsForm.endPrompts((byte) 2, false);
								return;
							}
							if (text.equals(Localizer.getInstance().localize("ALERT_2")))
							{
								AppSettings.syncQueued = false;
								SettingsForm.endPrompts((byte) 2, false);
								return;
							}
							return;
						case -1:
							// -1 queues the request. An upload goes to 87. A sync that is not
							// logged in enqueues a "Login" message with the stored login, password
							// and installation id and opens 88; when already logged in it opens
							// 89.
							if (text.equals(Localizer.getInstance().localize("ALERT_1")))
							{
								AppSettings.uploadQueued = true;
								ScreenManager.openScreen(87);
								return;
							}
							if (text.equals(Localizer.getInstance().localize("ALERT_2")))
							{
								AppSettings.syncQueued = true;
								TrackSyncer.getInstance();
								if (!TrackSyncer.isLoggedIn())
								{
									CommandMessage request = new CommandMessage("Login");
									request.setString("login", SettingsStore.getInstance().getLogin());
									request.setString("password", SettingsStore.getInstance().getPassword());
									request.setString("instID", SettingsStore.getInstance().getInstallationId());
									TrackSyncer.getInstance().enqueue(request);
									ScreenManager.openScreen(88);
									return;
								}
								ScreenManager.openScreen(89);
								return;
							}
							return;
						default:
							return;
					}
				case 100:
					if (id == -1)
					{
						// Screen 100 resets all stored settings on -1, then pops.
						SettingsStore.getInstance().resetAll();
						ScreenManager.popScreen(0);
						return;
					}
					if (id != -2 && id != -3)
					{
						return;
					}
					ScreenManager.popScreen(0);
					return;
				case 101:
					if (id == -1)
					{
						// Screen 101's two options end the prompts with 0 or 1; -3 pops and -4
						// opens 5.
						SettingsForm.endPrompts((byte) 0, true);
						return;
					}
					if (id == -2)
					{
						SettingsForm.endPrompts((byte) 1, true);
						return;
					}
					if (id == -3)
					{
						ScreenManager.popScreen(0);
						return;
					}
					if (id == -4)
					{
						ScreenManager.openScreen(5);
						return;
					}
					return;
				case 102:
					if (id == -1)
					{
						ScreenManager.openScreen(89);
						return;
					}
					return;
				case 103:
					if (id == -1)
					{
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 105:
					if (id == -1)
					{
						ScreenManager.openScreen(16);
						return;
					}
					return;
				case 108:
					if (id == -1)
					{
						ScreenManager.openScreen(76);
						return;
					}
					if (id == -2)
					{
						ScreenManager.openScreen(5);
						return;
					}
					if (id == -3)
					{
						AppSettings.setAutoStart(false);
						SettingsStore.getInstance().setPromptEnabled(false, 3);
						ScreenManager.openScreen(5);
						return;
					}
					return;
				case 109:
					if (id == -1)
					{
						// Prints the current track to standard output before opening 64.
						System.out.println(new StringBuffer()
								.append("LogicStack.TRACK_AFTER_FINISH_NOT_UPLOADED_SCREEN_ID::")
								.append(AppSettings.getCurrentTrack()).toString());
						ScreenManager.openScreen(64);
						return;
					}
					if (id == -2)
					{
						ScreenManager.openScreen(76);
						return;
					}
					if (id == -3)
					{
						ScreenManager.openScreen(5);
						return;
					}
					if (id == -4)
					{
						AppSettings.setAutoStart(false);
						SettingsStore.getInstance().setPromptEnabled(false, 3);
						ScreenManager.openScreen(5);
						return;
					}
					return;
				case 110:
				{
					if (id != -1 && id != -2)
					{
						if (id == -3)
						{
							ScreenManager.popScreen(0);
							return;
						}
						return;
					}
					if (id == -1)
					{
						// Screen 110 stores access type 0 or 1 on the current track, enqueues a
						// track update message and opens 123, which posts to the enabled networks
						// on event 1.
						AppSettings.getCurrentTrack().setAccessType((byte) 0);
					}
					else if (id == -2)
					{
						AppSettings.getCurrentTrack().setAccessType((byte) 1);
					}
					TrackSyncer syncer = TrackSyncer.getInstance();
					TrackSyncer.getInstance();
					syncer.enqueue(TrackSyncer.createTrackUpdateMessage());
					ScreenManager.openScreen(123);
					return;
				}
				case 111:
					if (id != -1 && id != -2)
					{
						if (id == -3)
						{
							ScreenManager.popScreen(0);
							return;
						}
						return;
					}
					if (id == -1)
					{
						AppSettings.getCurrentTrack().setAccessType((byte) 0);
					}
					else if (id == -2)
					{
						AppSettings.getCurrentTrack().setAccessType((byte) 1);
					}
					// Screen 111 stores the chosen access type, prints it, and continues through
					// dispatchEvent as event 4, which logs in or uploads the offline track.
					System.out.println(new StringBuffer()
							.append("LogicStack.TRACK_ACCESS_TYPE_FOR_UPLOAD_OFFLINE_TRACK_SCREEN_ID::")
							.append(AppSettings.getCurrentTrack().getAccessType()).toString());
					dispatchEvent(4, screenId);
					return;
				case 112:
				{
					if (id != -1 && id != -2)
					{
						if (id == -3)
						{
							ScreenManager.popScreen(0);
							return;
						}
						return;
					}
					// wasPending is true when the stored access type is 2; changed is true when
					// the choice differs from the stored type. When logged in, a pending type
					// clears TrackSyncer's updated flag, a changed type enqueues an update, and
					// then 10 opens and the upload starts. Example: stored type 1 with choice -1
					// enqueues an update. When not logged in, stored credentials lead to 26 and
					// none to 114.
					boolean wasPending = AppSettings.getCurrentTrack().getAccessType() == 2;
					boolean changed;
					if (id == -1)
					{
						changed = AppSettings.getCurrentTrack().getAccessType() != 0;
						AppSettings.getCurrentTrack().setAccessType((byte) 0);
					}
					else
					{
						changed = AppSettings.getCurrentTrack().getAccessType() != 1;
						AppSettings.getCurrentTrack().setAccessType((byte) 1);
					}
					TrackSyncer.getInstance();
					if (TrackSyncer.isLoggedIn())
					{
						if (wasPending)
						{
							TrackSyncer.clearTrackUpdated();
						}
						else if (changed)
						{
							TrackSyncer syncer = TrackSyncer.getInstance();
							TrackSyncer.getInstance();
							syncer.enqueue(TrackSyncer.createTrackUpdateMessage());
						}
						ScreenManager.openScreen(10);
						Compass.getInstance().upload();
						return;
					}
					if (SettingsStore.getInstance().getLogin() != null && SettingsStore.getInstance().getPassword() != null)
					{
						ScreenManager.openScreen(26);
						return;
					}
					ScreenManager.openScreen(114);
					return;
				}
				case 114:
					ScreenManager.openScreen(26);
					return;
				case 115:
					ScreenManager.openScreen(118);
					return;
				case 118:
					if (id == -1)
					{
						ScreenManager.openScreen(121);
						return;
					}
					if (id == -2)
					{
						ScreenManager.openScreen(72);
						return;
					}
					if (id == -3)
					{
						ScreenManager.popScreen(0);
						return;
					}
					return;
				case 121:
					switch (id)
					{
						case -20:
							if (AppSettings.isContactsLoaded())
							{
								ScreenManager.openScreen(119);
							}
							return;
						case -1:
							ScreenManager.openScreen(72);
							return;
						default:
							return;
					}
				default:
					return;
			}
		}
		catch (final OutOfMemoryError e)
		{
			// Running out of memory anywhere in the handler queues "oom" and opens screen 9, whose
			// builder then adds the exit command.
			AppSettings.addError("oom");
			ScreenManager.openScreen(9);
			return;
		}
	}
	
	/**
	 * Reacts to the state of the GPS connection while the screen waits on it.
	 */
	private void navigate(boolean useSavedGps, byte gpsMode)
	{
		// Screens 1, 14 and 22 call this on each -20 tick. Cases that end in break fall through to
		// the clearAction call at the end; cases that return skip it.
		switch (LocationTracker.getInstance().getEffectiveAction())
		{
			case 0:
				// Action 0 after 30 s: the screen covers itself, refreshes, and fires the error
				// command on a wait view, or opens 33 in mode 3 or 24 otherwise.
				if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 30000L)
				{
					covered = true;
					LocationTracker.getInstance().requestRefresh();
					if (viewType == 2)
					{
						GameView.getInstance().dispatchCommand(GameView.errorCommand);
						return;
					}
					if (LocationTracker.getInstance().getMode() == 3)
					{
						ScreenManager.openScreen(33);
						return;
					}
					ScreenManager.openScreen(24);
					return;
				}
				// The saved-GPS path needs useSavedGps, auto-connect 0 and a stored GPS mode above
				// 1. Mode 3 starts a search and mode 2 connects to the address stored under "gps",
				// each only if that action is not already the effective one.
				if (useSavedGps && AppSettings.getInstance().getAutoConnect() == 0 && AppSettings.getGpsMode() > 1)
				{
					AppSettings.clearFirstLaunch(false);
					if (AppSettings.getGpsMode() == 3 && LocationTracker.getInstance().getEffectiveAction() != 3)
					{
						LocationTracker.getInstance().setMode((byte) 3);
						LocationTracker.getInstance().requestSearch();
						return;
					}
					if (AppSettings.getGpsMode() == 2 && AppSettings.getValue("gps") != null
							&& LocationTracker.getInstance().getEffectiveAction() != 2)
					{
						ConnectionWorker.getInstance().setService(new ServiceInfo((String) AppSettings.getValue("gps"), (byte) 0));
						LocationTracker.getInstance().setMode((byte) 2);
						LocationTracker.getInstance().requestConnect();
					}
					return;
				}
				// Without the saved path, a wait view searches, or connects on screen 57; other
				// views open 58.
				if (viewType == 2)
				{
					if (screenId == 57)
					{
						LocationTracker.getInstance().requestConnect();
						return;
					}
					LocationTracker.getInstance().requestSearch();
					return;
				}
				ScreenManager.openScreen(58);
				return;
			case 1:
			case 10:
				// Actions 1 and 10 store a new empty TrackPoint as the location. A wait view
				// covers itself and fires OK; other views replay -2, which on screen 1 opens 5.
				AppSettings.getInstance().setLocation(new TrackPoint());
				if (viewType == 2)
				{
					covered = true;
					GameView.getInstance().dispatchCommand(GameView.okCommand);
					return;
				}
				onAction(-2);
				return;
			case 2:
				// True inside a 200 ms window at each 15-second multiple of the time on screen,
				// and always after 30 s. Example: at 15150 ms the remainder is 150 and the action
				// is cleared; at 16000 ms it is 1000 and nothing happens. Action 2 clears through
				// the break, action 3 directly.
				if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 0L
						&& (System.currentTimeMillis() - AppSettings.getScreenShownTime()) % 15000L <= 200L
						|| System.currentTimeMillis() - AppSettings.getScreenShownTime() > 30000L)
				{
					break;
				}
				return;
			case 3:
				if (System.currentTimeMillis() - AppSettings.getScreenShownTime() > 0L
						&& (System.currentTimeMillis() - AppSettings.getScreenShownTime()) % 15000L <= 200L
						|| System.currentTimeMillis() - AppSettings.getScreenShownTime() > 30000L)
				{
					LocationTracker.clearAction();
					return;
				}
				return;
			case 4:
				// Action 4 after 30 s covers, clears, refreshes and opens 33; before that, the
				// break clears the action on each tick.
				if (System.currentTimeMillis() - AppSettings.getScreenShownTime() >= 30000L)
				{
					covered = true;
					LocationTracker.clearAction();
					LocationTracker.getInstance().requestRefresh();
					ScreenManager.openScreen(33);
					return;
				}
				break;
			case 6:
				// Action 6 opens 24 immediately.
				covered = true;
				ScreenManager.openScreen(24);
				return;
			case 7:
				// Action 7 counts only in mode 2. The screen covers itself and fires OK on a wait
				// view, or opens 3.
				if (LocationTracker.getInstance().getMode() == 2)
				{
					covered = true;
					if (viewType == 2)
					{
						GameView.getInstance().dispatchCommand(GameView.okCommand);
						return;
					}
					ScreenManager.openScreen(3);
					return;
				}
				return;
			case 8:
				// Action 8 leaves after 30 s and stores the profile first on screen 1. Until then,
				// the break clears the action on each tick, as it does for action 9.
				if (System.currentTimeMillis() - AppSettings.getScreenShownTime() >= 30000L)
				{
					covered = true;
					LocationTracker.getInstance().requestRefresh();
					if (screenId == 1)
					{
						SettingsStore.getInstance().storeProfile();
					}
					if (viewType == 2)
					{
						GameView.getInstance().dispatchCommand(GameView.errorCommand);
						return;
					}
					LocationTracker.getInstance().requestRefresh();
					ScreenManager.openScreen(24);
					return;
				}
				break;
			case 9:
				if (System.currentTimeMillis() - AppSettings.getScreenShownTime() >= 30000L)
				{
					covered = true;
					LocationTracker.getInstance().requestRefresh();
					ScreenManager.openScreen(36);
					return;
				}
				break;
			case 11:
				// Action 11 within 30 s is reset to 0 through setAction. After that the screen
				// leaves as it does for action 0, storing the profile first on screen 1.
				if (System.currentTimeMillis() - AppSettings.getScreenShownTime() < 30000L)
				{
					LocationTracker.getInstance();
					LocationTracker.setAction((byte) 0);
					return;
				}
				covered = true;
				LocationTracker.getInstance().requestRefresh();
				if (screenId == 1)
				{
					SettingsStore.getInstance().storeProfile();
				}
				if (viewType == 2)
				{
					covered = true;
					GameView.getInstance().dispatchCommand(GameView.errorCommand);
					return;
				}
				if (LocationTracker.getInstance().getMode() == 3)
				{
					ScreenManager.openScreen(33);
					return;
				}
				ScreenManager.openScreen(24);
				break;
			case 12:
				// Action 12 within 30 s is cleared and the tick sleeps 200 ms. After that a
				// refresh is requested and the action is cleared.
				if (System.currentTimeMillis() - AppSettings.getScreenShownTime() < 30000L)
				{
					LocationTracker.clearAction();
					try
					{
						Thread.sleep(200L);
						return;
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				LocationTracker.getInstance().requestRefresh();
				break;
			case 17:
			case 18:
				// Actions 17 and 18 use a 15-second limit, after which screen 24 opens.
				if (System.currentTimeMillis() - AppSettings.getScreenShownTime() >= 15000L)
				{
					covered = true;
					ScreenManager.openScreen(24);
					LocationTracker.getInstance().requestRefresh();
					return;
				}
				break;
			default:
				return;
		}
		LocationTracker.clearAction();
	}
	
	/**
	 * Starts, resumes or finishes the track depending on the track state.
	 *
	 * @param noMessage skips the save screen when true
	 * @param origin the id of the screen that asked for it
	 */
	public static void checkTrackState(boolean noMessage, int origin)
	{
		// Track state 4 starts or continues the track. When TrackSyncer is not running, a login is
		// needed only if uploads run on an interval. With it, the code uploads or creates the
		// track, starts TrackSyncer and copies the state into the tracker. Without a login nothing
		// starts, but a screen still opens.
		if (AppSettings.getInstance().getTrackState() == 4)
		{
			if (!TrackSyncer.isRunning())
			{
				boolean loggedIn = false;
				if (AppSettings.getUploadInterval() > 0L)
				{
					TrackSyncer.getInstance();
					loggedIn = TrackSyncer.isLoggedIn();
				}
				if (loggedIn || AppSettings.getUploadInterval() <= 0L)
				{
					if (AppSettings.getUploadInterval() > 0L)
					{
						Compass.getInstance().upload();
					}
					else
					{
						Compass.getInstance().createTrack();
					}
					TrackSyncer.getInstance();
					TrackSyncer.start();
					LocationTracker.setState(AppSettings.getInstance().getTrackState());
				}
			}
			// The caller's screen reopens when it is 5, 74 or 16; any other caller leads to 5.
			if (origin != 5 && origin != 74 && origin != 16)
			{
				ScreenManager.openScreen(5);
				return;
			}
			ScreenManager.openScreen(origin);
			return;
		}
		// Any other state finishes the track. Unless noMessage is set, keeping files routes
		// through save screen 7 first.
		if (!noMessage && Compass.keepsFiles())
		{
			ScreenManager.openScreen(7);
			return;
		}
		// With an upload interval, the finish syncs: both states become 8, 107 opens and a sync
		// starts, and screen 107's event 1 continues from there.
		if (AppSettings.getUploadInterval() > 0L)
		{
			LocationTracker.setState((byte) 8);
			AppSettings.getInstance().setTrackState((byte) 8);
			ScreenManager.openScreen(107);
			TrackSyncer.getInstance().startSync();
			return;
		}
		// Without an interval, a stored state of 8 also forgets the last track name. The tracker
		// becomes 8 and the stored state 0. With auto-start on and the track unshared, the user is
		// asked on 109; otherwise 5 opens and a finish message is shown on 90.
		if (AppSettings.getInstance().getTrackState() == 8)
		{
			SettingsStore.getInstance().setLastTrackName("");
			AppSettings.putValue("ltName", null);
		}
		LocationTracker.setState((byte) 8);
		AppSettings.getInstance().setTrackState((byte) 0);
		if (AppSettings.getAutoStart() && !AppSettings.getCurrentTrack().isShared())
		{
			ScreenManager.openScreen(109);
			return;
		}
		ScreenManager.openScreen(5);
		AppSettings.sleepBriefly();
		AppSettings.putValue("msH", Localizer.getInstance().localize("cmt"));
		AppSettings.putValue("mes", Localizer.getInstance().localize("TRACK_FINISHED_NOT_UPLOADED_SUCCESS"));
		ScreenManager.openScreen(90);
	}
	
	/**
	 * Releases the resources owned by the element when it is no longer necessary.
	 */
	public final void release()
	{
		// hide covers the screen and clears the shown time; the view reference is then dropped.
		hide();
		view = null;
		AppSettings.setScreenShownTime(0L);
	}
	
	/**
	 * Returns the title, localized if needed.
	 */
	public final Object getTitle()
	{
		// Localizes titleKey on each call while localizeTitle is true. Builders that store
		// finished text turn the flag off.
		if (localizeTitle)
		{
			return Localizer.getInstance().localize(titleKey);
		}
		return titleKey;
	}
	
	public final int getAnchor()
	{
		return 0;
	}
	
	public final int getWidthPercent()
	{
		return widthPercent;
	}
	
	public final int getHeightPercent()
	{
		return heightPercent;
	}
	
	/**
	 * Returns the array of commands of the screen.
	 */
	public final Command[] getCommands()
	{
		return commands;
	}
	
	/**
	 * Returns the text of the screen.
	 */
	public final Object getContent()
	{
		return text;
	}
	
	/**
	 * Tells the view whether getContent returns a key to localize. Builders that assemble the text
	 * themselves turn it off.
	 */
	public final boolean isContentKey()
	{
		return localizeText;
	}
	
	public final boolean isVisible()
	{
		return allowBack;
	}
	
	public final byte getLayout()
	{
		// Header style is 4 for screens 5 and 74 and 1 for all other ids unless a builder changes
		// it.
		return headerStyle;
	}
	
	public final boolean isFocusable()
	{
		return false;
	}
	
	public final Image getImage()
	{
		return null;
	}
	
	public final boolean hasDividers()
	{
		return showDividers;
	}
	
	public final boolean hasSectionHeaders()
	{
		return false;
	}
	
	public final boolean isListMode()
	{
		return false;
	}
	
	public final boolean isAutoRefresh()
	{
		return autoRefresh;
	}
	
	/**
	 * Returns the text alignment, -1 for the view's default.
	 */
	public final byte getAlignment()
	{
		return textAlignment;
	}
	
	/**
	 * Stores the result of the last social network post and shows it.
	 *
	 * @param complete selects the screen that shows the result
	 */
	private static void showPostResult(boolean complete)
	{
		// Results 0, 1 and 2 each store a title and message. Any other result leaves "msH" and
		// "mes" as they were. The flag then picks screen 105 or 79, both built from these two
		// values.
		StringBuffer msgBuffer = new StringBuffer();
		switch (TrackSyncer.socialResult)
		{
			case 0:
				// Success marks the current track as shared on that network, when there is a
				// current track. Names come from networkNames at socialServiceType, so that index
				// must be valid.
				msgBuffer.append(Localizer.getInstance().localize("POSTED_OK_1"))
				         .append(" ").append(AppSettings.networkNames[TrackSyncer.socialServiceType]);
				if (AppSettings.getCurrentTrack() != null)
				{
					AppSettings.getCurrentTrack().markShared(TrackSyncer.socialServiceType);
				}
				AppSettings.putValue("msH", Localizer.getInstance().localize("SUCCESS"));
				AppSettings.putValue("mes", msgBuffer.toString());
				break;
			case 1:
				// An account failure message has two parts joined by "~". Network index 3 gets its
				// own closing fragment.
				msgBuffer.append(Localizer.getInstance().localize("POSTED_FAILED_ACCOUNT_1"))
		                 .append(" ").append(AppSettings.networkNames[TrackSyncer.socialServiceType]).append("~")
			             .append(Localizer.getInstance().localize("POSTED_FAILED_ACCOUNT_2"))
			             .append(" ").append(AppSettings.networkNames[TrackSyncer.socialServiceType]).append(" ")
			             .append(Localizer.getInstance().localize(TrackSyncer.socialServiceType == 3 ? "POSTED_FAILED_ACCOUNT_3_BLOGGER" : "POSTED_FAILED_ACCOUNT_3")); 
				AppSettings.putValue("msH", Localizer.getInstance().localize("err"));
				AppSettings.putValue("mes", msgBuffer.toString());
				break;	
			case 2:
				msgBuffer.append(Localizer.getInstance().localize("POSTED_FAILED_ACCOUNT_1"))
                		 .append(" ").append(AppSettings.networkNames[TrackSyncer.socialServiceType]).append("~")
                		 .append(Localizer.getInstance().localize("POSTED_FAILED_SERVER_ERROR")); 
				AppSettings.putValue("mes", msgBuffer.toString());
				AppSettings.putValue("msH", Localizer.getInstance().localize("err"));	
				break;
			default:
				break;
		}
		if (complete)
		{
			ScreenManager.openScreen(105);
			return;
		}
		ScreenManager.openScreen(79);
	}
	
	/**
	 * Warns when the current track was already shared, else opens the share screen.
	 */
	public static void checkSharing()
	{
		// For a track that is already shared, the networks it went to are passed to
		// joinNetworkNames. For example, sharing to networks 0 and 2 passes true, false, true,
		// false. The message goes both to "POSTING_TO", which screen 80's builder reads, and to
		// "mes" before 85 opens. Unshared tracks go straight to 83.
		if (AppSettings.getCurrentTrack().isShared())
		{
			StringBuffer msgBuffer = new StringBuffer();
			msgBuffer.append(Localizer.getInstance().localize("SHARED_ALREADY_1")).append(" ")
			         .append(AppSettings.joinNetworkNames(new boolean[] {AppSettings.getCurrentTrack().isSharedTo(0), 
			         	                                                AppSettings.getCurrentTrack().isSharedTo(1),
			         	                                                AppSettings.getCurrentTrack().isSharedTo(2),
			         	                                                AppSettings.getCurrentTrack().isSharedTo(3)}))
			         .append(". ").append(Localizer.getInstance().localize(
			     	                      AppSettings.getCurrentTrack().isMultiShared() ? "SHARED_ALREADY_3" : "SHARED_ALREADY_2"));
			AppSettings.putValue("POSTING_TO", msgBuffer.toString());
			AppSettings.putValue("msH", Localizer.getInstance().localize("ATTENTION"));
			AppSettings.putValue("mes", msgBuffer.toString());
			ScreenManager.openScreen(85);
			return;
		}
		ScreenManager.openScreen(83);
	}
	
	/**
	 * Opens the settings of the next network whose login failed and shows the failure.
	 */
	public static void retryNextNetwork()
	{
		// failedLoginScreens must hold at least one id; the caller checks isEmpty first. The
		// settings screen for that network opens, and after 100 ms failedNetwork is derived from
		// the id. Only then does 103 open, because its builder reads failedNetwork.
		int screen = ((Integer) AppSettings.failedLoginScreens.pop()).intValue();
		ScreenManager.openScreen(screen);
		try
		{
			Thread.sleep(100L);
		}
		catch (InterruptedException e)
		{
		}
		AppSettings.failedNetwork = AppSettings.getNetworkIndex(screen);
		ScreenManager.openScreen(103);
	}
	
	/**
	 * Handles the events shared by the track screens.
	 *
	 * @param commandKey the event id
	 * @param origin the id of the screen that received the event
	 */
	public static void dispatchEvent(int commandKey, int origin)
	{
		switch (commandKey)
		{
			case 1:
				// Event 1 consumes availabilityResult: 0 opens 76 and 1 opens 82, each resetting
				// the value to -1. Any other value reopens the calling screen.
				if (TrackSyncer.availabilityResult == 0)
				{
					TrackSyncer.availabilityResult = -1;
					ScreenManager.openScreen(76);
					return;
				}
				if (TrackSyncer.availabilityResult == 1)
				{
					TrackSyncer.availabilityResult = -1;
					ScreenManager.openScreen(82);
					return;
				}
				ScreenManager.openScreen(origin);
				break;
			case 3:
				// Event 3 finishes through checkTrackState when uploads run on an interval and
				// files are not kept. Otherwise it switches to interval mode 0, opens 16 and sets
				// map type 4.
				if (AppSettings.getUploadInterval() > 0L && !Compass.keepsFiles())
				{
					checkTrackState(true, origin);
					return;
				}
				SettingsStore.getInstance().setIntervalMode(0);
				AppSettings.applyUploadInterval();
				ScreenManager.openScreen(16);
				AppSettings.setMapType((byte) 4);
				return;
			case 4:
				// Event 4: screen 109 goes to 111. Screen 111 uploads the offline track when
				// logged in, or asks for a login on 26 or 114. Other origins finish through
				// checkTrackState while TrackSyncer runs, or else upload, opening 10 first for
				// 112.
				if (origin == 109)
				{
					ScreenManager.openScreen(111);
					return;
				}
				if (origin == 111)
				{
					TrackSyncer.getInstance();
					if (TrackSyncer.isLoggedIn())
					{
						ScreenManager.openScreen(10);
						TrackSyncer.prepareOfflineUpload();
						TrackSyncer.getInstance().startSync();
						return;
					}
					if (SettingsStore.getInstance().getLogin() != null && SettingsStore.getInstance().getPassword() != null)
					{
						ScreenManager.openScreen(26);
						return;
					}
					ScreenManager.openScreen(114);
					return;
				}
				if (TrackSyncer.isRunning())
				{
					checkTrackState(true, origin);
					return;
				}
				if (origin == 112)
				{
					ScreenManager.openScreen(10);
				}
				Compass.getInstance().upload();
				break;
			case 31:
				// Event 31 starts a sync when TrackSyncer is idle and the stored state is not 8,
				// opening 26 without a login. Otherwise checkTrackState runs.
				if (!TrackSyncer.isRunning() && AppSettings.getInstance().getTrackState() != 8)
				{
					TrackSyncer.getInstance();
					if (TrackSyncer.isLoggedIn())
					{
						TrackSyncer.getInstance().startSync();
						return;
					}
					ScreenManager.openScreen(26);
					return;
				}
				checkTrackState(true, origin);
				return;
			default:
				break;
		}
	}
	
	/**
	 * Sets covered on the given screen, so its onAction drops input until the next show event, and
	 * always returns true.
	 */
	static boolean markCovered(CommandScreen screen, boolean passed)
	{
		screen.covered = true;
		return true;
	}
	
	/**
	 * Sets rebuildPending on the given screen, so its next show event rebuilds commands, title and
	 * text, and always returns true.
	 */
	static boolean markRebuildPending(CommandScreen screen, boolean passed)
	{
		screen.rebuildPending = true;
		return true;
	}
}
