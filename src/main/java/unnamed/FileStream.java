/*
 * Reads, writes, lists and deletes track files through the JSR-75 FileConnection API, on top of
 * the stream state (input, output, status, openMode, path, name) kept by StreamProtocol. Every
 * open goes through resolvePath. It builds a full path from the saved "wDir" setting or, when none
 * is saved, from the file name, the device's folders or the first file system root, and then
 * replaces the current connection. open then creates, truncates or positions the file for the
 * requested mode and saves the file's folder back as the working directory. Reads, seeks and
 * writes act on the streams that open sets up, and closeStreams tears everything down and resets
 * status to 0.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.ConnectionClosedException;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class FileStream extends StreamProtocol {

    private FileConnection file;
    private DataOutputStream outputStream;
    /**
     * Reused by every listFiles call and cleared first, so a caller holding an earlier result sees
     * it change.
     */
    private Vector listing = new Vector();

    public FileStream() {
	super ((byte) 1);
    }

    public final int available()
	throws IOException {
	int available;
	if (input != null) {
	    available = input.available();
	} else {
	    // -1 marks that no input stream is open, which is distinct from 0 bytes ready.
	    available = -1;
	}
	return available;
    }

    public final void open (byte mode, String fileName) {
	openMode = mode;
	// Delegates with append false, so an existing file opened for writing is truncated.
	open(openMode, false, fileName);
    }

    public final void open (byte mode, boolean append, String fileName) {
	boolean created = false;
	openMode = mode;
	try {
	    // if the file name is null it is made from the current track
	    if (fileName == null) {
		StringBuffer string = new StringBuffer();
		final String baseName;
		// The name comes from the current track's name, or its file name when it has none; the
		// characters : \ / " # % become '-' so they cannot split the path or break the file URL.
		if (AppSettings.getCurrentTrack().getName() == null) {
		    baseName = AppSettings.getCurrentTrack().getFileName();
		} else {
		    final String trackName = AppSettings.getCurrentTrack().getName();
		    baseName = (trackName == null ? trackName : (trackName.replace
								(':', '-').replace('\\', '-')
								.replace('/', '-').replace
								('\"', '-').replace('#', '-')
								.replace('%', '-')));
		}
		string.append(baseName);
		// A name already ending in .gpsed is used as is; otherwise a '_', the formatted date-time
		// and the extension are added, so "Run:1" becomes "Run-1_<date-time>.gpsed".
		if (!baseName.endsWith(".gpsed")) {
		    string.append('_').append(AppSettings
						  .formatDateTime(true));
		    string.append(".gpsed");
		}
		fileName = string.toString();
	    }

	    // If this attempt fails, the retry below resolves again without the memory card folder.
	    byte state = resolvePath(fileName, true);
	    // Records the latest location as the track's last point on every open, whatever file is
	    // opened; each getter is checked for null first.
	    if ((AppSettings.getInstance() != null)
		&& (AppSettings.getCurrentTrack() != null)
		&& (AppSettings.getInstance().getLocation() != null)) {
		AppSettings.getCurrentTrack().setLastPoint(
						 AppSettings.getInstance()
						 .getLocation());
	    }
	    if (state != 5) {
		state = resolvePath(fileName, false);
		if (state != 5) {
		    // Both attempts failed, and file is null here because resolvePath closed the old
		    // connection before trying.
		    status = -16;
		    return;
		}
	    }
	    if (!file.exists()) {
		// appending and reading need the file: not found
		if (append || (openMode & Connector.WRITE) == 0) {
		    closeStreams();
		    status = 13;
		    return;
		}
		// Writing without append creates the file and marks it, so the truncate below is skipped.
		file.create();
		created = true;
	    }
	    try {
		if ((openMode & Connector.WRITE) != 0) {
		    // without append the file is written anew from its start
		    if (!created && !append)
			file.truncate(0);
		    // Appending opens the output at the current file size, so new bytes go after the
		    // existing ones.
		    if (!append)
			output = file
			    .openOutputStream();
		    else
			output = file
			    .openOutputStream(
					      file
					      .fileSize());
		}
	    } catch (IOException exception) {
		// Any failure opening the output closes the connection and leaves status at -1.
		status = -1;
		closeStreams();
		return;
	    }
	    try {
		// Read access opens an input stream at position 0; a failure leaves status at -8 and
		// closes everything.
		if ((openMode & Connector.READ) != 0)
		    input = openInputStream();
	    } catch (Exception exception) {
		input = null;
		status = -8;
		closeStreams();
		return;
	    }
	    if (file != null) {
		String dirPath;
		if (file.isDirectory()) {
		    dirPath = file
			.getURL();
		    dirPath = dirPath
			.substring(8, dirPath.length());
		} else {
		    dirPath = file
			.getPath();
		    dirPath = dirPath
			.substring(1, dirPath.length());
		}
		// The folder is stored in the settings store and in "wDir" only when it differs, so later
		// opens resolve relative names against it.
		if (AppSettings.getValue("wDir") == null
		    || !AppSettings.getValue("wDir").equals(dirPath)) {
		    SettingsStore.getInstance().setWorkDir(dirPath);
		    AppSettings.putValue("wDir", dirPath);
		}
	    }
	} catch (IOException exception) {

	    // Errors from exists, create or truncate are logged with the localized text for "USF"
	    // followed by the exception message.
	    AppSettings.addError(Localizer.getInstance().localize("USF")
			+ " " + exception.getMessage());
	    closeStreams();
	    status = -1;
	    return;
	}
	// Reached only after every step has succeeded.
	status = 5;
    }

    private byte resolvePath(String fileName, boolean microSD) {
	int state = 5;
	String wDir = (String) AppSettings.getValue("wDir");
	// With no saved working directory, one is derived for this call only; open stores it
	// afterwards.
	if (wDir == null) {
	    String dirPath = null;
	    // A '/' after the first character means the name carries its folder, so everything up to
	    // the last '/' is taken: "e:/tracks/a.gpsed" gives "e:/tracks/".
	    if (fileName != null
		&& fileName.indexOf('/') > 0) {
		int position = 0;
		// find the last '/'
		for (int index = fileName.indexOf('/'); index != -1; index = fileName.indexOf('/', position + 1))
		    position = index;
		dirPath = fileName.substring(0, position + 1);
	    } else if (file == null) {
		String rootDir = null;
		if (microSD)
		    rootDir = (System
				 .getProperty("fileconn.dir.memorycard"));
		if ((DeviceProfile.getInstance().getPlatform()
		     .equals("SE"))) {
		    if ((rootDir == null)
			|| (rootDir.length() == 0))
			rootDir = "file:///c:/Other/";
		    else rootDir += "Other/";
		} else {
		    // On other platforms the photos folder is the fallback.
		    if ((rootDir == null)
			|| (rootDir.length() == 0))
			rootDir = (System
				     .getProperty("fileconn.dir.photos"));
		}
		if (rootDir == null) {
		    // no documented folder (emulators): the first file system root
		    Enumeration roots = FileSystemRegistry.listRoots();
		    rootDir = roots.hasMoreElements() ? "file:///" + roots.nextElement() : "file:///";
		}
		dirPath = rootDir.substring(8, rootDir.length());
	    } else {
		// With a connection already open, its own folder is reused and stripped the same way open
		// strips it.
		String url;
		if (file
		    .isDirectory()) {
		    url = (file
				  .getURL());
		    dirPath = (url.substring(8,
							url
							.length()));
		} else {
		    url = (file
				  .getPath());
		    dirPath = (url.substring(1,
							url
							.length()));
		}
	    }
	    wDir = dirPath;
	}
	// Plain names are joined to the folder. A name starting with the folder is already full and
	// keeps only the rest as name: wDir "e:/t/" and "e:/t/a.gpsed" give name "a.gpsed". A name
	// that does not contain the folder is prefixed with it.
	if (fileName.indexOf('/') == -1) {
	    path = (wDir + fileName);
	    name = (fileName);
	} else if (fileName.indexOf(wDir) == 0) {
	    path = fileName;
	    name = (fileName.substring(wDir
					.length()));
	} else if (fileName.indexOf(wDir) == -1) {
	    path = (wDir + fileName);
	    name = (fileName);
	} else
	    path = wDir;
	try {
	    // The old connection and streams are closed before they are replaced, which also resets
	    // status to 0.
	    if (file != null) {
		closeStreams();
	    }
	    try {
		// Mode 4 opens the connection with Connector.READ; every other mode passes openMode
		// unchanged.
		if (openMode == 4) {
		    file = (FileConnection) (Connector
			    .open(new StringBuffer()
				  .append("file:///")
				  .append(path).toString(),
				  Connector.READ));
		} else {
		    file = (FileConnection) (Connector
			    .open(new StringBuffer()
				  .append("file:///")
				  .append(path).toString(),
				  openMode));
		}
	    } catch (SecurityException securityexception) {
		state = -16;
	    } catch (NullPointerException nullpointerexception) {
		state = -16;
	    }
	} catch (Throwable throwable) {
	    // Any other failure also gives -16, with file left null.
	    state = -16;
	}
	return (byte) state;
    }

    public final void rewind()
	throws IOException {
	// Tries to move the open input back with reset. If that fails, the stream is closed and a new
	// one is opened at position 0; a failed close is rethrown with input already null.
	if (input != null) {
	    try {
		input.reset();
	    } catch (IOException exception) {
		try {
		    input.close();
		} catch (IOException exception2) {
		    input = null;
		    throw exception2;
		}
		input = null;
	    }
	}
	if (input == null) {
	    input = openInputStream();
	    setPosition(0L);
	}
    }

    public final long seek(long offset)
	throws IOException {
	if (input != null) {
	    // skip may pass fewer bytes than asked, so the position grows by the count actually
	    // skipped, which is also returned. With no input nothing moves and 0 is returned.
	    final long seek = input.skip(offset);
	    setPosition(getPosition() + seek);
	    return seek;
	}
	return 0L;
    }

    public final void write(byte[] data, int offset, int length)
	throws IOException {
	// Without an output stream, one is opened at the end of the file so these bytes follow the
	// existing ones; with no connection an IOException is thrown.
	if (output == null) {
	    if (file == null) {
		throw new IOException("File is not opened");
	    }
	    output = file
		.openOutputStream(file
				  .fileSize());
	}
	output.write(data, offset, length);
    }

    public final int read(byte[] buf, int pos, int len)
	throws IOException {
	// Needs an open input stream. The position advances only by bytes actually read, so -1 at end
	// of file leaves it unchanged.
	final int read = input.read(buf, pos, len);
	if (read > 0) {
	    setPosition(getPosition() + read);
	}
	return read;
    }

    public final void commit()
	throws IOException {
	// Only flushes, and the stream stays open. Without output, status becomes 11 and an
	// IOException is thrown.
	if (output != null) {
	    output.flush();
	} else {
	    status = 11;
	    throw new IOException("No file to flush or data");
	}
    }

    public final void disconnect() {
	closeStreams();
    }

    /**
     * Deletes fileName and returns 13 when it does not exist, 9 when its connection is not open,
     * or the stored status otherwise. Every path ends by opening the working directory with mode 4
     * and an empty name, so the connection points at the folder again.
     */
    public final byte delete(String fileName) {
	status = 17;
	try {
	    // opened to append, so that a missing file is not created
	    open((byte) Connector.READ_WRITE, true, fileName);
	    // Marks the deletion step; it is replaced with 5 only after file.delete returns.
	    status = -8;
	    if (file == null || !file.exists()) {
		open((byte) 4, "");
		return 13;
	    }
	    if (!file.isOpen()) {
		open((byte) 4, "");
		return 9;
	    }
	    file.delete();
	    status = 5;
	} catch (ConnectionClosedException exception) {
	    status = 17;
	    closeStreams();
	} catch (IOException exception) {

	    AppSettings.addError("UFF");
	    closeStreams();
	} catch (SecurityException exception) {
	    status = -11;
	    closeStreams();
	}
	// Reopening the folder overwrites status, so the deletion's status is saved and put back
	// afterwards.
	final byte currentState = status;
	open((byte) 4, "");
	status = currentState;
	return status;
    }

    public final long getLength() {

	long length = 0L;
	// Returns 0 both with no connection and when the size cannot be read.
	if (file != null) {
	    try {
		length = file.fileSize();
	    } catch (IOException e) {
		length = 0L;
	    }
	}
	return length;
    }

    /**
     * Closes output, input and connection in that order, each in its own try so that one failed
     * close does not stop the rest; afterwards all are null and status is 0.
     */
    private void closeStreams() {

	try {
	    if (output != null) {
		output.close();
	    }
	} catch (IOException ex1) {
	}
	try {
	    if (input != null) {
		input.close();
	    }
	} catch (IOException ex) {
	}
	try {
	    if (file != null) {
		file.close();
	    }
	} catch (IOException e) {
	}

	output = null;
	outputStream = null;
	input = null;
	file = null;
	status = 0;

    }

    // opens the input stream of the file when the mode allows reading
    private InputStream openInputStream() {
	// Returns the current input unchanged when one is open or reading is not allowed. With no
	// connection, status becomes 11 and null is returned; a failed open leaves input null.
	if ((input == null) && ((openMode & Connector.READ) != 0))
	    if (file != null) {
		try {
		    input = file
			.openInputStream();
		    setPosition(0);
		} catch (IOException exception) {
		}
	    } else {
		status = 11;
		return null;
	    }
	return (input);
    }

    public final Vector listFiles() {
	// lists the .gpsed files of the current directory
	listing.removeAllElements();
	try {
	    // A connection that is not a directory is replaced by the working directory, opened with
	    // mode 4 and an empty name.
	    if (file == null
		|| !file.isDirectory()) {
		open((byte) 4, "");
	    }
	    // isDirectory may throw on a stale connection. The connection is then closed and the
	    // folder opened once more, and null is returned if that also fails.
	    try {
		if (file == null
		    || !file.isDirectory())
		    return null;
	    } catch (Exception exception) {
		if (file != null) {
		    closeStreams();
		}
		open((byte) 4, "");
		if (file == null
		    || !file.isDirectory())
		    return null;
	    }
	    // Lists names matching *.gpsed, hidden files included.
	    final Enumeration filesOnDir = file
		.list("*.gpsed", true);
	    while (filesOnDir.hasMoreElements()) {
		listing.addElement(filesOnDir
				   .nextElement());
	    }
	} catch (IOException exception) {
	    // On a listing error the connection is closed and the names gathered so far are returned.
	    closeStreams();
	} catch (IllegalArgumentException exception) {
	    closeStreams();
	}

	return listing;
    }
}
