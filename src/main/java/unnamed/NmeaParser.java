/*
 * Turns one NMEA 0183 sentence into a reading: GGA gives a FixReading, RMC a GpsReading and GLL a
 * PositionReading. Any other type, a failed checksum, missing fields or a void status yields null.
 * A sentence containing '*' is checked first: the XOR of the characters after '$' up to '*' must
 * equal the hex number after '*'. Fields are then read in order through one shared static
 * tokenizer, reset for each stage with '$', '*' or ',' as separator, so parse must not run on two
 * threads at once. Every exception thrown while parsing is caught and turned into null.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class NmeaParser {
    
	  /**
	   * Set by parse and read by hasChecksum and parseRmc; it holds a meaning only during one
	   * parse call.
	   */
	  private static String currentSentence;
	  /**
	   * Shared by every call and reset before each use, so no state carries over between
	   * sentences.
	   */
	  private static Tokenizer tokenizer = new Tokenizer();
    
    
    
    public static TrackHolder parse(String sentence) {
        currentSentence = sentence;
        try {
            boolean isErroneous = false;
            // Example: a body "AB" XORs to 0x41 ^ 0x42 = 0x03, so only a sentence ending "*03"
            // passes. Lowercase or padded hex is accepted because it is trimmed and parsed in base
            // 16.
            if (hasChecksum()) {
               	// The first two tokens are dropped, and the third is taken as everything after
               	// '$'.
               	tokenizer.reset(currentSentence, "$");
               	tokenizer.nextToken();
               	tokenizer.nextToken();
                tokenizer.reset(tokenizer.nextToken(), "*");
                String msgData = tokenizer.nextToken();
                //calculate checkSum
                int checkSum = msgData.charAt(0);
                for (int i = 1; i < msgData.length(); i++) {
                    checkSum = checkSum ^ msgData.charAt(i);
                }
                // The token after the body is dropped, and the next one is the transmitted
                // checksum.
                tokenizer.nextToken();
                String cs = tokenizer.nextToken();
                if (Integer.parseInt(cs.trim(), 16) != checkSum) {
                    isErroneous = true;
                } 
            }
            if (isErroneous){
                return null;
            } else {
                // Characters 3 to 5 follow '$' and the two-letter talker, so "$GPGGA,..." gives
                // "GGA" for any talker.
                String sentenceName = currentSentence.substring(3, 6);
                if (sentenceName.compareTo("GGA") == 0) {
                    FixReading fix = new FixReading();
                    // The part after '*' is split off so the checksum never reaches the field
                    // reads; only the body is split on commas.
                    if (hasChecksum()) {
                       	tokenizer.reset(currentSentence, "*");
                        String body = tokenizer.nextToken();
                        tokenizer.nextToken();
                        int checkSum = Integer.parseInt(tokenizer.nextToken().substring(0, 2), 16);
                        tokenizer.reset(body, ",");
                    } else {
                        tokenizer.reset(currentSentence, ",");
                    }
                    // Tokens alternate between field values and separators, so each discarded call
                    // before a read steps over one separator; this pair skips the type field and
                    // its separator.
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    String timeString = tokenizer.nextToken();
                    // Time, latitude and longitude must each be longer than one character; if any
                    // is shorter, control falls through to the final return null.
                    if (timeString.length() > 1) {
                        fix.setTime(new TimeOfDay(timeString));
                        tokenizer.nextToken(); 
                        String latitude = tokenizer.nextToken();
                        if (latitude.length() > 1) {
                            tokenizer.nextToken();
                            fix.setLatitude(new Coordinate(latitude,tokenizer.nextToken()));
                            tokenizer.nextToken();
                            String longitude = tokenizer.nextToken();
                            if (longitude.length() > 1) {
                                tokenizer.nextToken();
                                fix.setLongitude(new Coordinate(longitude,tokenizer.nextToken()));
                                tokenizer.nextToken();
                                String fixQuality = tokenizer.nextToken();
                                // An empty fix quality also falls through to null. The satellite
                                // count and HDOP are optional and stay unset when empty.
                                if (fixQuality.length() > 0) {
                                    fix.setFixQuality(Integer.parseInt(fixQuality));
                                    tokenizer.nextToken();
                                    String nOfSats = tokenizer.nextToken();
                                    if (nOfSats.length() > 0) {
                                        fix.setSatellites(Integer.parseInt(nOfSats));
                                    }
                                    tokenizer.nextToken();
                                    String hdop = tokenizer.nextToken();
                                    if (hdop.length() > 0) {
                                        fix.setHdop(Float.parseFloat(hdop));
                                    }
                                    tokenizer.nextToken();
                                    String antennaAlt = tokenizer.nextToken();
                                    // A present altitude is followed by its unit token, and NaN is
                                    // not stored. Both branches consume three tokens, so the geoid
                                    // read stays aligned.
                                    if (antennaAlt.length() > 0) {
                                        tokenizer.nextToken();
                                        float antennaAltitude = Float.parseFloat(antennaAlt);
                                        if (!Float.isNaN(antennaAltitude)) {
                                            fix.setAltitude(antennaAltitude);
                                        }
                                        tokenizer.nextToken();
                                        tokenizer.nextToken();

                                    } else {
                                        tokenizer.nextToken();
                                        tokenizer.nextToken();
                                        tokenizer.nextToken();
                                    }
                                    // ignored Geoid
                                    String geoid = tokenizer.nextToken();
                                    if (geoid.length() > 0) {
                                        tokenizer.nextToken();
                                        double geoidAltitude = Double.parseDouble(geoid);
                                        tokenizer.nextToken();
                                    } else {
                                        tokenizer.nextToken();
                                        tokenizer.nextToken();
                                    }

                                    tokenizer.nextToken();
                                    String deltaTime = tokenizer.nextToken();
                                    if (deltaTime.length() > 0) {
                                        double dt = Double.parseDouble(deltaTime);
                                    }
                                    tokenizer.nextToken();
                                    String diffStation = tokenizer.nextToken();
                                    if (diffStation.length() > 0) {
                                        int diffStationID = Integer.parseInt(diffStation);
                                    }
                                    // Quality 0 means no fix, so such a sentence yields null even
                                    // with every field parsed.
                                    if (fix.getFixQuality() != 0) {
                                        return (fix);
                                    }
                                    return null;
                                }
                            }
                        }
                    }
                } else if (sentenceName.compareTo("RMC") == 0) {
                    // RMC has its own handler with narrower catches; anything else it throws still
                    // reaches the catch below.
                    return parseRmc();
                } else if (sentenceName.compareTo("GLL") == 0) {
                    PositionReading position = new PositionReading();
                    // complete turns false when latitude, longitude or time is empty. Each empty
                    // branch consumes as many tokens as its value branch, keeping later fields in
                    // place.
                    boolean complete = true;
                    if (hasChecksum()) {
                       	tokenizer.reset(currentSentence, "*");
                        String body = tokenizer.nextToken();
                        tokenizer.nextToken();
                        int checkSum = Integer.parseInt(tokenizer.nextToken().trim(), 16);
                        tokenizer.reset(body, ",");
                    } else {
                        tokenizer.reset(currentSentence, ",");
                    }
                    tokenizer.nextToken();
                    tokenizer.nextToken();
                    String latitude = tokenizer.nextToken();
                    if (latitude.compareTo("") != 0) {
                        tokenizer.nextToken();
                        position.setLatitude(new Coordinate(latitude,tokenizer.nextToken()));
                        tokenizer.nextToken();
                    } else {
                        complete = false;
                        tokenizer.nextToken();
                        tokenizer.nextToken();
                        tokenizer.nextToken();
                    }
                    String longitude = tokenizer.nextToken();
                    if (longitude.compareTo("") != 0) {
                        tokenizer.nextToken();
                        position.setLongitude(new Coordinate(longitude,tokenizer.nextToken()));
                        tokenizer.nextToken();
                    } else {
                        complete = false;
                        tokenizer.nextToken();
                        tokenizer.nextToken();
                        tokenizer.nextToken();
                    }
                    String time = tokenizer.nextToken();
                    if (time.compareTo("") != 0) {
                        position.setTime(new TimeOfDay(time));
                        tokenizer.nextToken();
                    } else {
                        complete = false;
                        tokenizer.nextToken();
                    }
                    // An empty status consumes one extra token instead of being stored.
                    String status = tokenizer.nextToken();
                    if (status.compareTo("") != 0) {
                        position.setStatus(status);
                    } else {
                        tokenizer.nextToken();
                    }
                    // Incomplete readings are dropped even when some fields were set.
                    if (complete) {
                        if (position.getStatus().compareTo("V") == 0) { // data void
                            return null;
                        }
                        return (position);
                    } else {
                        return null;
                    }
                }
            } 
        } catch (Throwable t) {
                // Any exception, such as a missing token or a malformed number, ends parsing with
                // null.
                return null;
        }
        // Reached for unknown sentence types and for GGA sentences whose time, position or quality
        // is missing.
        return null;
    }
    
    /**
     * Any '*' in the sentence counts as the start of a checksum.
     */
    private static boolean hasChecksum() {
    	if (currentSentence.indexOf("*") != -1){
        	return true;    		
    	}
    	return false;
    }
    
    
    
    /**
     * Parses an RMC sentence field by field. It returns null when the time is shorter than six
     * characters, the status or position is missing, the date is not six characters long, or the
     * status is "V".
     */
    private static GpsReading parseRmc() {
		double magneticVariation;
        boolean complete = true;
        GpsReading gpsReading = new GpsReading();
        if (hasChecksum()) {
            tokenizer.reset(currentSentence, "*");
            String body = tokenizer.nextToken();
            tokenizer.nextToken();

            int checkSum = Integer.parseInt(tokenizer.nextToken().substring(0, 2), 16);
            tokenizer.reset(body, ",");
        } else {
            tokenizer.reset(currentSentence, ",");
        }

        try {
            tokenizer.nextToken();
            tokenizer.nextToken();
            String timeString = tokenizer.nextToken();
                
            // hhmmss needs six characters, so "17455" is rejected while "174553" and "174553.99"
            // pass.
            if (timeString.length() > 5) {
                TimeOfDay time = new TimeOfDay(timeString);
                gpsReading.setTime(time);
                tokenizer.nextToken();
                String status = tokenizer.nextToken();
                	
                if (status.length() > 0) {
                    gpsReading.setStatus(status);
                    tokenizer.nextToken();
                    String latitudeString = tokenizer.nextToken();
                    if (latitudeString.length() > 1) {
                        tokenizer.nextToken();
                        String direction = tokenizer.nextToken();
                        Coordinate latitude = new Coordinate(latitudeString, direction);
                        gpsReading.setLatitude(latitude);
                        tokenizer.nextToken();
                        String longitudeString = tokenizer.nextToken();
                        if (longitudeString.length() > 1) {
                            tokenizer.nextToken();
                            direction = tokenizer.nextToken();
                            Coordinate longitude = new Coordinate(longitudeString, direction);
                            gpsReading.setLongitude(longitude);
                            tokenizer.nextToken();
                            String speedString = tokenizer.nextToken();
                            // Speed and course are optional and stay unset when empty.
                            if (speedString.length() > 0) {
                                float speed = Float.parseFloat(speedString) ;
                                gpsReading.setSpeed(speed);
                            }
                            tokenizer.nextToken();
                            String courseString = tokenizer.nextToken();
                            if (courseString.length() > 0) {
                                float course = Float.parseFloat(courseString);
                                gpsReading.setCourse(course);
                            }
                            tokenizer.nextToken();
                            String dateString = tokenizer.nextToken();
                            // The date must be exactly six characters; a four-character date makes
                            // the reading incomplete.
                            if (dateString.length() != 6) {
                                complete = false;
                            } else {
                                gpsReading.setDate(new CalendarDate(dateString));
                                tokenizer.nextToken();

                                String magneticVariationString = tokenizer.nextToken();

                                if (magneticVariationString.length() > 0) {
                                    // the field magnetic variation is not used
                                    magneticVariation = Double.parseDouble(magneticVariationString);
                                    tokenizer.nextToken();
                                    String magVarDirString = tokenizer.nextToken();
                                }
                            }
                        } else {
                            complete = false;
                        }
                    } else {
                        complete = false;
                    }
                } else {
                    complete = false;
                }
            } else {
                complete = false;
            }
        } catch (NoSuchElementException exep) {
               // Missing fields and malformed numbers end in null here; other exceptions pass on
               // to the catch in parse.
               return null;
        } catch (NumberFormatException exep) {
               return null;
        }
        // complete can only be true after a non-empty status was stored, so getStatus here always
        // returns the sentence's status.
        if (complete) {
            if (gpsReading.getStatus().compareTo("V") == 0) {
                return null;
            }
            return (gpsReading);
        }
        return null;
    }
}
