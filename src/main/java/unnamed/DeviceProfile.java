package unnamed;

import javax.microedition.lcdui.Canvas;

import main.gps.GameView;

/**
 * Device feature detector. Probes platform APIs and system properties
 * once to determine soft-key codes and platform type. Results are
 * stored in immutable fields and never updated.
 */
public final class DeviceProfile {

    /** Singleton instance; ensures detection runs only once */
    private static final DeviceProfile instance = new DeviceProfile();

    /** Reference to the canvas, used for getKeyName() queries */
    private final Canvas canvas;

    /** Detected platform string */
    private final String platform;

    /** Key code mapped to the left soft key, or 0 if none */
    private final int softLeftKey;

    /** Key code mapped to the right soft key, or 0 if none */
    private final int softRightKey;

    /** Key code mapped to the middle key, or 0 if none */
    private final int middleKey;

    /** Key code mapped to the clear key, or 0 if none */
    private final int clearKey;

    /** Key code mapped to a spare key, or 0 if none */
    private final int spareKey;

    /** Private constructor */
    private DeviceProfile() {
        // The canvas must be set before detectPlatform runs, because the last-resort Motorola
        // probe calls getKeyName on it.
        canvas = GameView.getInstance();
        // Platform is detected before every key, because each detect*Key method branches on this
        // field.
        platform = detectPlatform();
        // Fields hold 0 when a key is not found. mapKeyCode then treats an incoming code 0 as the
        // first such field in its check order.
        softLeftKey = detectLeftKey();
        softRightKey = detectRightKey();
        middleKey = detectMiddleKey();
        clearKey = detectClearKey();
        spareKey = detectSpareKey();
    }

    /**
     * Probes system property and vendor-specific classes to
     * identify the device platform.
     * @return platform string: "motorola", "siemens", "nokia",
     *         "samsung", "SE", "LG", or "NA"
     */
    private String detectPlatform() {
        // A missing property gives a null here. The resulting exception is caught, and detection
        // falls through to the class probes.
        try {
            String platformProperty =
                    GameView.getSystemProperty("microedition.platform");

            if (platformProperty.indexOf("Nokia") != -1) {
                return "nokia";
            }
            if (platformProperty.indexOf("SonyEricsson") != -1) {
                return "SE";
            }
        } catch (Throwable t) {
            // no useful information
        }

        // Class.forName throws if the vendor class is absent. The first probe that loads wins, so
        // the order of these blocks decides the platform.
        try {
            Class.forName("com.samsung.util.Vibration");
            return "samsung";
        } catch (Throwable t) {
            // appears to be non-Samsung device
        }

        try {
            Class.forName("com.motorola.multimedia.Vibrator");
            return "motorola";
        } catch (Throwable t) {
            // appears to be non-Motorola device
        }

        try {
            Class.forName("com.motorola.graphics.j3d.Effect3D");
            return "motorola";
        } catch (Throwable t) {
            // still not sure if it is motorola phone...
        }

        try {
            Class.forName("com.motorola.multimedia.Lighting");
            return "motorola";
        } catch (Throwable t) {
            // still not sure if it is motorola phone...
        }

        try {
            Class.forName("com.motorola.multimedia.FunLight");
            return "motorola";
        } catch (Throwable t) {
            // still not sure if it is motorola phone...
        }

        // last resort - check for typical Motorola soft key names;
        // the next key code is tried only if the previous one is rejected
        try {
            // The next code is tried only when getKeyName throws. A name without "SOFT" returns no
            // result, and the search moves on to Siemens.
            if (canvas.getKeyName(-21).toUpperCase().indexOf("SOFT") > -1) {
                return "motorola";
            }
        } catch (Throwable t) {
            try {
                if (canvas.getKeyName(21).toUpperCase().indexOf("SOFT") > -1) {
                    return "motorola";
                }
            } catch (Throwable t2) {
                try {
                    if (canvas.getKeyName(-20).toUpperCase().indexOf("SOFT") > -1) {
                        return "motorola";
                    }
                } catch (Throwable t3) {
                    // it seems not Motorola after all
                }
            }
        }

        try {
            Class.forName("com.siemens.mp.io.File");
            return "siemens";
        } catch (Throwable t) {
            // not Siemens...
        }

        try {
            Class.forName("mmpp.media.MediaPlayer");
            return "LG";
        } catch (Throwable t) {
            // not LG
        }
        try {
            Class.forName("mmpp.phone.Phone");
            return "LG";
        } catch (Throwable t) {
            // not LG
        }
        try {
            Class.forName("mmpp.lang.MathFP");
            return "LG";
        } catch (Throwable t) {
            // not LG
        }
        try {
            Class.forName("mmpp.media.BackLight");
            return "LG";
        } catch (Throwable t) {
            // not LG
        }

        // Nothing matched, so the key detectors fall back to scanning key names.
        return "NA";
    }

    /**
     * Detects the left soft key code by scanning key names
     * for platform-specific patterns.
     * @return key code, or 0 if no left soft key found
     */
    private int detectLeftKey() {
        try {
            // Motorola devices
            if (platform.equals("motorola")) {
                // An unknown code leaves the empty name, which matches no pattern below.
                String navKeyName = "";
                try {
                    navKeyName = canvas.getKeyName(-21).toUpperCase();
                } catch (IllegalArgumentException iae) {
                }

                String minusKeyName = "";
                try {
                    minusKeyName = canvas.getKeyName(21).
                            toUpperCase();
                } catch (IllegalArgumentException iae) {
                }

                String ringKeyName = "";
                try {
                    ringKeyName = canvas.getKeyName(-20).toUpperCase();
                } catch (IllegalArgumentException iae) {
                }

                // check for "soft key 1"
                if (navKeyName.indexOf("SOFT") >= 0 &&
                        navKeyName.indexOf("1") >= 0) {
                    return -21;
                }
                if (minusKeyName.indexOf("SOFT") >= 0 &&
                        minusKeyName.indexOf("1") >= 0) {
                    return 21;
                }
                if (ringKeyName.indexOf("SOFT") >= 0 &&
                        ringKeyName.indexOf("1") >= 0) {
                    return -20;
                }

                // check for "soft left key"
                if (navKeyName.indexOf("SOFT") >= 0 &&
                        navKeyName.indexOf("LEFT") >= 0) {
                    return -21;
                }
                if (minusKeyName.indexOf("SOFT") >= 0 &&
                        minusKeyName.indexOf("LEFT") >= 0) {
                    return 21;
                }
                if (ringKeyName.indexOf("SOFT") >= 0 &&
                        ringKeyName.indexOf("LEFT") >= 0) {
                    return -20;
                }
            } // Nokia devices
            else if (platform.equals("nokia")) {
                return -6;

            } // Samsung devices
            else if (platform.equals("samsung")) {
                return -6;

            } // Siemens devices
            else if (platform.equals("siemens")) {
                // This lookup is not wrapped. An unknown code reaches the outer catch and yields
                // 0.
                String specialKeyCharacters = canvas.getKeyName(-1).
                        toUpperCase();

                // check for "soft key 1"
                if (specialKeyCharacters.indexOf("SOFT") >= 0) {
                    if (specialKeyCharacters.indexOf("1") >= 0) {
                        return -1;
                    }
                    // check for "soft left key"
                    if (specialKeyCharacters.indexOf("LEFT") >= 0) {
                        return -1;
                    }
                }

            // Sony Ericsson devices
            } else if (platform.equals("SE")) {
                return -6;

            // This appears to be one of the unidentified devices
            } else if (platform.equals("NA")) {

                String specialKeyCharacters = "";

                // scan through  key codes trying to find soft key codes
                for (int keyCode = -125; keyCode <= 125; keyCode++) {
                    // skip 0 -- it does not correspond to any key
                    if (keyCode == 0) {
                        // After this, the loop header moves on to 1. Code 0 is never queried.
                        keyCode++;
                    }

                    try {
                        specialKeyCharacters =
                                canvas.getKeyName(keyCode).toUpperCase();
                    } catch (IllegalArgumentException iae) {
                        // not a key of this device: go on with the next code
                        continue;
                    }

                    // check for "soft key 1"
                    if (specialKeyCharacters.indexOf("SOFT") >= 0) {
                        // A name containing "SOFT" and "1" matches, as does one containing "SOFT"
                        // and "LEFT".
                        if (specialKeyCharacters.indexOf("1") >= 0) {
                            return keyCode;
                        }
                        // check for "soft left key"
                        if (specialKeyCharacters.indexOf("LEFT") >= 0) {
                            return keyCode;
                        }
                    }
                }
            }
            return 0;
        } catch (Throwable t1) {
            // Any unexpected failure leaves the left key undetected.
            return 0;
        }
    }
    /** Detects the right soft key code by scanning key names */
    private int detectRightKey() {
        try {
            // Motorola devices
            if (platform.equals("motorola")) {
                String navKeyName = "";
                try {
                    // Missing codes keep an empty name and so never match.
                    navKeyName = canvas.getKeyName(21).toUpperCase();
                } catch (IllegalArgumentException iae) {
                }

                String camKeyName = "";
                try {
                    camKeyName = canvas.getKeyName(-22).toUpperCase();
                } catch (IllegalArgumentException iae) {
                }

                String volUpKeyName = "";
                try {
                    volUpKeyName = canvas.getKeyName(22).toUpperCase();
                } catch (IllegalArgumentException iae) {
                }

                // check for "soft key 2" names
                if (camKeyName.indexOf("SOFT") >= 0 &&
                        camKeyName.indexOf("2") >= 0) {
                    return -22;
                }
                if (navKeyName.indexOf("SOFT") >= 0 &&
                        navKeyName.indexOf("2") >= 0) {
                    return -22;
                }
                if (volUpKeyName.indexOf("SOFT") >= 0 &&
                        volUpKeyName.indexOf("2") >= 0) {
                    return 22;
                }

                // check for "soft right key" names
                if (camKeyName.indexOf("SOFT") >= 0 &&
                        camKeyName.indexOf("RIGHT") >= 0) {
                    return -21;
                }
                if (navKeyName.indexOf("SOFT") >= 0 &&
                        navKeyName.indexOf("RIGHT") >= 0) {
                    return 22;
                }
                if (volUpKeyName.indexOf("SOFT") >= 0 &&
                        volUpKeyName.indexOf("RIGHT") >= 0) {
                    return -22;
                }
            } // Nokia devices
            else if (platform.equals("nokia")) {
                return -7;

            } // Samsung devices
            else if (platform.equals("samsung")) {
                return -7;

            } // Siemens devices
            else if (platform.equals("siemens")) {
                // This is unwrapped like the left-key lookup, so a rejected code ends in the outer
                // catch with 0.
                String specialKeyCharacters = canvas.getKeyName(-4).
                        toUpperCase();

                // check for "soft key 4"
                if (specialKeyCharacters.indexOf("SOFT") >= 0) {
                    if (specialKeyCharacters.indexOf("4") >= 0) {
                        return -4;
                    }
                    // check for "soft right key"
                    if (specialKeyCharacters.indexOf("RIGHT") >= 0) {
                        return -4;
                    }
                }

            } // Sony Ericsson devices
            else if (platform.equals("SE")) {
                return -7;

            } // This appears to be one of the unidentified devices
            else if (platform.equals("NA")) {
                String specialKeyCharacters = "";

                // scan through  key codes trying to find soft key codes
                for (int keyCode = -125; keyCode <= 125; keyCode++) {
                    // skip 0 -- it does not correspond to any key
                    if (keyCode == 0) {
                        keyCode++;
                    }


                    try {
                        specialKeyCharacters =
                                canvas.getKeyName(keyCode).toUpperCase();
                    } catch (IllegalArgumentException iae) {
                        // not a key of this device: go on with the next code
                        continue;
                    }

                    // check for "soft key 2" or "soft key 4"
                    if (specialKeyCharacters.indexOf("SOFT") >= 0) {
                        if (specialKeyCharacters.indexOf("2") >= 0) {
                            return keyCode;
                        }
                        if (specialKeyCharacters.indexOf("4") >= 0) {
                            return keyCode;
                        }
                        // check for "soft right key"
                        if (specialKeyCharacters.indexOf("RIGHT") >= 0) {
                            return keyCode;
                        }
                    }
                }
            }
            return 0;
        } catch (Throwable t) {
            return 0;
        }
    }
    /**
     * Detects the middle key code (Motorola, Nokia and Sony Ericsson).
     */
    private int detectMiddleKey() {
        try {
            // Motorola devices
            if (platform.equals("motorola")) {
                // If code -23 is rejected, the exception falls to the outer catch and the middle
                // key stays 0.
                String middleKeyName = canvas.getKeyName(-23).toUpperCase();

                // check  key name
                if (middleKeyName.indexOf("SOFT") >= 0) {
                    return -23;
                }
            } // Nokia devices
            else if (platform.equals("nokia")) {
                String middleKeyName = canvas.getKeyName(-5).toUpperCase();

                // check  key name
                if (middleKeyName.indexOf("SOFT") >= 0) {
                    return -5;
                }
            } // Samsung devices
            else if (platform.equals("samsung")) {
                return 0;

            } // Siemens devices
            else if (platform.equals("siemens")) {
                return 0;

            } // Sony Ericsson devices
            else if (platform.equals("SE")) {
                // Sony Ericsson gets a fixed code without any name check.
                return -10;

            }
            return 0;
        } catch (Throwable t) {
            return 0;
        }
    }
    /**
     * Detects the clear/delete key code.
     * @return key code, or 0 if none; -8 if detection fails
     */
    private int detectClearKey() {
        try {
            // Motorola devices
            if (platform.equals("motorola")) {
                return 0;

            } // Nokia devices
            else if (platform.equals("nokia")) {
                // Whatever the name, Nokia ends with -8. The lookup only matters in that a
                // rejected code also yields -8 through the catch.
                String clearKeyName = canvas.getKeyName(-8).toUpperCase();

                if (clearKeyName.indexOf("CLEAR") >= 0) {
                    return -8;
                }
                return -8;

            } // Samsung devices
            else if (platform.equals("samsung")) {
                // Samsung keeps -8 only when its name contains "CLEAR", otherwise 0.
                String clearKeyName = canvas.getKeyName(-8).toUpperCase();

                if (clearKeyName.indexOf("CLEAR") >= 0) {
                    return -8;
                }
                return 0;

            } // Siemens devices
            else if (platform.equals("siemens")) {
                return 0;

            } // Sony Ericsson devices
            else if (platform.equals("SE")) {
                // Every path in this branch returns -8.
                String clearKeyName = canvas.getKeyName(-8).toUpperCase();

                if (clearKeyName.indexOf("CLEAR") >= 0) {
                    return -8;
                }
                if (canvas.getKeyName(-8).toUpperCase().indexOf("C") < 0) {
                    return -8;
                }
                return -8;

            }
            return 0;
        } catch (Throwable t) {
            // On failure this returns -8, unlike the other detectors, which fall back to 0.
            return -8;
        }
    }

    /**
     * Detects a spare key (Sony Ericsson only).
     * @return key code, or 0
     */
    private int detectSpareKey() {
        try {
            // Sony Ericsson devices
            if (platform.equals("SE")) {
                // Only Sony Ericsson has a spare key. Every other platform gets 0.
                return -11;
            }
            return 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /** Returns the detected platform string */
    public final String getPlatform() {
        return platform;
    }

    /**
     * Maps a raw keyCode to an action code: digits to 200-209,
     * '#' to 211, '*' to 212, the detected soft, middle, clear and
     * spare keys to -201..-205, key -50 to -207, navigation and
     * fire to 221-225, anything else to 254.
     */
    public final int mapKeyCode(int keyCode) {
        // Digit and keypad symbol codes are resolved first. A detected key that equals one of
        // these codes is therefore never reported as a soft key.
        switch (keyCode) {
            case Canvas.KEY_POUND:
                return 211;

            case Canvas.KEY_STAR:
                return 212;

            case Canvas.KEY_NUM0:
                return 200;

            case Canvas.KEY_NUM1:
                return 201;

            case Canvas.KEY_NUM2:
                return 202;

            case Canvas.KEY_NUM3:
                return 203;

            case Canvas.KEY_NUM4:
                return 204;

            case Canvas.KEY_NUM5:
                return 205;

            case Canvas.KEY_NUM6:
                return 206;

            case Canvas.KEY_NUM7:
                return 207;

            case Canvas.KEY_NUM8:
                return 208;

            case Canvas.KEY_NUM9:
                return 209;

            default:
                break;
        }

        // Check order is left, right, clear, spare, middle. If two detected keys share a code, the
        // earlier one wins. Undetected keys are 0, so keyCode 0 maps to -201.
        if (keyCode == softLeftKey) {
            return -201;
        }
        if (keyCode == softRightKey) {
            return -202;
        }
        if (keyCode == clearKey) {
            return -204;
        }
        if (keyCode == spareKey) {
            return -205;
        }
        if (keyCode == middleKey) {
            return -203;
        }
        if (keyCode == -50) {
            return -207;
        }
        // These fixed codes are mapped before getGameAction is asked, so they bypass the
        // platform's game-action mapping.
        if (keyCode == -42) {
            return 225;
        }
        if (keyCode == -38) {
            return 221;
        }
        if (keyCode == -39) {
            return 222;
        }

        int navKey;

        try {
            // getGameAction throws for a code the device does not know. That case is reported as
            // the catch-all 254.
            navKey = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException iae) {
            return 254;
        }

        switch (navKey) {
            case Canvas.UP:
                return 221;

            case Canvas.DOWN:
                return 222;

            case Canvas.LEFT:
                return 223;

            case Canvas.RIGHT:
                return 224;

            case Canvas.FIRE:
                return 225;

            default:
                return 254;
        }
    }

    /** Returns the singleton instance */
    public static DeviceProfile getInstance() {
        return instance;
    }
}
