/*
 * Loads the texts shown in the UI from the resource /local.txt and keeps them in public fields.
 * The constructor first splits a tag like "en-GB" into language and variant. An inner TextTable
 * then reads the key=value file, keeping untagged entries and entries tagged for that language or
 * language plus variant. Each field is filled through lookup, which prefers the most specific key.
 * The help text is split at newlines into helpLines, which wrapHelpLines can later rewrap for a
 * font and width.
 */
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * The class <code>LocalizedText</code> handles storage of texts that will be 
 * displayed in the UI. The values for those texts are loaded from the
 * resource <code>/local.txt</code>.
 */
public class LocalizedText
{
	/**
	 * Returns the part of the tag before the first hyphen, or the whole tag if it had none; null
	 * when the constructor got null.
	 */
	public String getLanguage() {
		
		return language;
	
    }

    /**
     * Gives exactly one more piece than there are newlines, so a trailing newline yields a
     * trailing empty string: "a\nb\n" gives {"a", "b", ""}. Returns null for null, which leaves
     * helpLines null when HelpText is missing.
     */
    private String [] splitLines (String text)
    { 
        if (text == null)
            return null; 

        // pos starts at -1 so that the first search begins at index 0.
        int pos = -1, lines = 1;
        while ((pos = text.indexOf('\n', pos + 1)) != -1)
            lines++;
        
        String[] result = new String[lines]; 
        lines = pos = 0;
        // Only the first length-1 pieces end at a newline; the last piece takes everything after
        // the final one.
        while (lines < result.length - 1)
        { 
            int lastPos = pos;
            pos = text.indexOf('\n', pos);
            result[lines] = text.substring(lastPos, pos);
            pos++;
            lines++;
        }
        result[lines] = text.substring(pos);
        
        return result; 
    }

	
	public LocalizedText(String language)
	{
        formatVersion = 2; 

        // "en-US" gives language "en" and variant "US". With three parts such as "zh-Hant-TW" the
        // variant is the text after the second hyphen, "TW", and the middle part is dropped. Only
        // a hyphenated tag has its language lowercased.
        if (language != null) {
			int hyphenPos = language.indexOf('-');
			if (hyphenPos != -1) {
				this.language = language.substring(0, hyphenPos).toLowerCase();
				String var = language.substring(hyphenPos + 1);
				hyphenPos = var.indexOf('-');
				if (hyphenPos == -1) {
					this.variant = var;
				} else {
					this.variant = var.substring(hyphenPos + 1);
				}
			} else {
				this.language = language;
			}
		}
		
			// The table is filled only after language and variant are set, since loadTable filters
			// by them and lookup builds its keys from them. If the resource cannot be read, every
			// lookup returns null.
			TextTable textTable = new TextTable();
			textTable.loadTable();
		
			loadingText = textTable.lookup("Loading1");
			companyText = textTable.lookup("NamcoLtd");
			hiscoreText = textTable.lookup("Hiscore");
			scoreText = textTable.lookup("Score");
			soundOnText = textTable.lookup("SoundOn");
			soundOffText = textTable.lookup("SoundOff");
			challengingText = textTable.lookup("Challenging");
			stageText = textTable.lookup("Stage");
			playerOneText = textTable.lookup("Playerone");
			gameOverText = textTable.lookup("Gameover");
			fighterText = textTable.lookup("Fighter");
			capturedText = textTable.lookup("Captured");
			readyText = textTable.lookup("Ready");
			nullText = textTable.lookup("Null"); 
			startButtonText = textTable.lookup("BtnStart");			
			pauseButtonText = textTable.lookup("BtnPause");
			resumeButtonText = textTable.lookup("BtnResume");
			backButtonText = textTable.lookup("BtnBack");
			helpButtonText = textTable.lookup("BtnHelp");
			menuHelpText = textTable.lookup("MenuHelp");
			okButtonText = textTable.lookup("BtnOK");
			quitButtonText = textTable.lookup("BtnQuit");
			titleButtonText = textTable.lookup("BtnTitle");
			result1Text = textTable.lookup("Result1");
			result2Text = textTable.lookup("Result2");
			result3Text = textTable.lookup("Result3");
			result4Text = textTable.lookup("Result4");
			result5Text = textTable.lookup("Result5");
            result6Text = textTable.lookup("Result6");
			result7Text = textTable.lookup("Result7");
			stage1Text = textTable.lookup("Chstage1");
			stage2Text = textTable.lookup("Chstage2");
			stage3Text = textTable.lookup("Chstage3");
			creditText = textTable.lookup("Credit");
			perfectText = textTable.lookup("Perfect");
			captureMessageText = textTable.lookup("CaptureMessage");
            // HelpText can span several lines in the resource by ending each with a backslash,
            // which loadTable turns into '\n'.
            helpLines = splitLines (textTable.lookup("HelpText"));
			
			// Releasing the table lets its entries be collected; only the looked-up strings stay.
			textTable = null;		
	}


	/**
	 * Breaks the help lines so that each fits into the given width.
	 * A leading "%C%" marker is kept on every part of the line, each
	 * leading "%I%" becomes one space of indentation.
	 */
	public void wrapHelpLines(Font font, int width) {
		// Four pixels of the width are kept free. Each source line is wrapped on its own, and the
		// parts are collected in order before they replace helpLines.
		int maxWidth = width - 4;
		Vector lines = new Vector(0, 1);
		for (int line = 0; line < helpLines.length; line++) {
			boolean done = false;
			// "%C%" counts only at the very start of the line. It is removed before trimming so
			// that "%I%" markers right after it are still found.
			String prefix = helpLines[line].indexOf("%C%") != 0 ? "" : "%C%";
			String text = (helpLines[line].indexOf("%C%") != 0
					? helpLines[line]
					: helpLines[line].substring("%C%".length())).trim();
			String indent = "";
			while (text.indexOf("%I%") == 0) {
				text = text.substring("%I%".length());
				indent = indent + " ";
			}
			// The indent goes in front of the first part and of every continuation, and it counts
			// toward the width.
			String rest = indent + text;
			while (!done) {
				int breakPos = -1;
				if (wrapMode == 0) {
					
					// break at spaces
					
					if (font.stringWidth(rest) > maxWidth && rest.indexOf(" ", 0) != -1) {
						// The search is entered only when the text is too wide and has a space;
						// otherwise breakPos stays -1 and the whole rest becomes one line.
						// Example: in "aa bb cc", "aa" and "aa bb" fit but the whole does not.
						// Spaces are found at 2 and 5, then none, so breakPos is 5: the part is
						// "aa bb" and the rest is the indent plus "cc".
						boolean found = false;
						int spacePos = 0;
						while (!found) {
							// lastSpace is the last space whose text before it still fits. If even
							// the first word is too wide, the line breaks at the first space after
							// it; the spaces of the indent are no break.
							int lastSpace = spacePos - 1;
							spacePos = rest.indexOf(" ", spacePos);
							if (spacePos != -1 && font.stringWidth(rest.substring(0, spacePos)) <= maxWidth) {
								spacePos++;
								continue;
							}
							found = true;
							breakPos = lastSpace >= indent.length() ? lastSpace : spacePos;
						}
					}
				} else if (font.stringWidth(rest) > maxWidth) {
					
					// break at any character
					
					boolean found = false;
					// If "abc" fits but "abcd" does not, charPos stops at 4 and breakPos is 3, so
					// "abc" is emitted and "d" carries on. If all of rest fits, charPos passes the
					// end and breakPos is -1.
					int charPos = 0;
					while (!found) {
						charPos++;
						if (charPos <= rest.length() && font.stringWidth(rest.substring(0, charPos)) <= maxWidth) {
							continue;
						}
						found = true;
						breakPos = charPos > rest.length() ? -1 : charPos - 1;
					}
				}
				if (breakPos == -1) {
					done = true;
					lines.addElement(prefix + rest);
					continue;
				}
				// In space mode the space at breakPos is dropped from both parts; in character
				// mode the character at breakPos starts the next part.
				lines.addElement(prefix + rest.substring(0, breakPos));
				if (wrapMode == 0) {
					rest = indent + rest.substring(breakPos + 1);
					continue;
				}
				rest = indent + rest.substring(breakPos);
			}
		}
		// helpLines is replaced by a new array sized to the wrapped line count.
		helpLines = new String[lines.size()];
		for (int i = 0; i < lines.size(); i++) {
			helpLines[i] = (String) lines.elementAt(i);
		}
		System.gc();
	}

/*
 * The following texts are loaded from the text table.
 */

    public String loadingText;
    public String companyText;
    public String hiscoreText;
    public String scoreText;
	public String soundOnText;
	public String soundOffText;
	public String challengingText;
	public String stageText;
	public String playerOneText;
	public String gameOverText;
	public String fighterText;
	public String capturedText;
	public String readyText;
	public String nullText;
	public String startButtonText;
	public String pauseButtonText;
	public String resumeButtonText;
	public String backButtonText;
	public String helpButtonText;
	public String menuHelpText;
	public String okButtonText;
	public String quitButtonText;
	public String titleButtonText;
    public String result1Text;
    public String result2Text;
    public String result3Text;
    public String result4Text;
    public String result5Text;
    public String result6Text;
    public String result7Text;
	public String stage1Text;
	public String stage2Text;
	public String stage3Text;
	public String creditText;
	public String perfectText;
	public String captureMessageText;
	/**
	 * One string per display line, possibly starting with the "%C%" marker, which wrapHelpLines
	 * keeps on each wrapped part.
	 */
	public String [] helpLines;

  
    final int formatVersion;
	
	
	/**
	 * 0 breaks help lines at spaces and any other value breaks them at any character; the
	 * TextTable constructor sets it to 0.
	 */
	protected int wrapMode;
	protected String language;
	protected String variant;
	
	
	private class TextTable {
		
		InputStream stream;
		Reader reader;
		/**
		 * Keys keep their language suffix, e.g. "Score_en", which is why lookup tries suffixed
		 * keys.
		 */
		Hashtable table = null;
        
		/**
		 * With language "en" and variant "GB" the keys tried are "Score_en_GB", then "Score_en",
		 * then "Score". Returns null if none is present.
		 */
		public String lookup(String key) {
			Object result;
			if ( (result = table.get(key + "_" + language + "_" + variant)) != null ) {
				return (String) result;
			}
			if ( (result = table.get(key + "_" + language)) != null ) {
				return (String) result;
			}
			return (String) table.get(key);
		}
			
		/**
		 * Reads the resource one char at a time, with one key=value entry per line. Any exception
		 * silently ends reading and keeps the entries stored so far.
		 */
		public void loadTable() {
			table = new Hashtable(17);
			int dataChar;
			try {
				
				// read text table in three steps:
				
				// 1.	Fill the buffer with the chars, except spaces, linebreaks,
				//		and comments; index 'sep' is set on the first assignment operator.
				
				final StringBuffer buffer = new StringBuffer();
				// lastPos is the index of the last non-blank char in buffer, or -1 when it is
				// empty; sep is the index of the first '=', or -1 before one is read.
				int lastPos, sep;
				lastPos = sep = -1;
				do {
					dataChar = reader.read();
					if (dataChar == -1 || (char) dataChar == '\n') {
						// When a value line ends in a backslash, the backslash becomes '\n' and
						// the blanks after it are cut. The entry is stored only at the end of a
						// line without one.
						if ((lastPos >= 0) && (sep >= 0) && (buffer.charAt(lastPos) == '\\')) { 
							buffer.setCharAt(lastPos, '\n'); 
							buffer.setLength(lastPos + 1); 
						}
						
						// line break means clear the buffer

						 else if (sep == -1) {
							// A line without '=' is dropped.
							lastPos = -1;
							buffer.setLength(0);
						} else {
							
							// 2.	Skip the entry if it is for a different language or variant
							
							buffer.setLength(lastPos + 1);
							String line = buffer.toString();
							String key = line.substring(0, sep).trim();
							int langSep;
							// With language "en" and variant "GB", "Score_en" and "Score_en_GB"
							// are kept while "Score_de" and "Score_en_US" are skipped. A two-part
							// suffix is skipped whenever variant is null.
							if ((langSep = key.indexOf('_')) != -1) {
								String langCode = key.substring(langSep + 1);
								if ((langCode.indexOf('_') != -1)
                                    ? ((variant == null) || !langCode.equals(language + "_" + variant))
                                    : !langCode.equals(language)) 
								{
									lastPos = -1;
									sep = -1;
									buffer.setLength(0);
									continue;
								}
							}
							
							// 3.	Put the value into the hashtable with the name as key
							
							String value = line.substring(sep + 1);
							// A later entry with the same key replaces the earlier one.
							table.put(key, value);
							lastPos = -1;
							sep = -1;
							buffer.setLength(0);
						}
					} else {
						switch ((char) dataChar) {
							
							// '#' or '!' starts a comment only at the start of a line or of a
							// continued value; anywhere else it is kept as text.
							case '#':
							case '!':
							
								if (buffer.length() != 0 && buffer.charAt(lastPos) != '\n') {
									lastPos = buffer.length();
									buffer.append((char) dataChar);
									break;
								}	
								
								// ignore all chars in rest of line:
								
								while ((dataChar = reader.read()) != -1 && (char) dataChar != '\n');
								
								break;
								
							case ' ':
							case '\r':
							case '\t':
							
								// Blanks are kept only inside key or value text. Leading blanks,
								// blanks right after '=' and blanks after a continuation are
								// skipped, because there lastPos is not past sep or points at the
								// '\n'.
								if ((buffer.length() > 0) && lastPos > sep && buffer.charAt(lastPos) != '\n') {
									buffer.append((char) dataChar);
								}
								
								break;
								
							case '=':
							
								// Only the first '=' is the separator; later ones belong to the
								// value. It falls through, so the '=' itself is stored at index
								// sep.
								if (sep == -1) {
									sep = buffer.length();
								}
								
							default:
							
								lastPos = buffer.length();
								buffer.append((char) dataChar);
						}
					}
					
				} while (dataChar != -1);
				stream.close();
			} catch (Exception e){ 
                // ignore
            }
		}	
		
		/**
		 * Bytes are read as ISO-8859-1, one char per byte. If the resource cannot be opened,
		 * reader stays null and loadTable ends at its first read with an empty table.
		 */
		private TextTable() {
			try {
				
				// open stream to text resource:
				
				stream = getClass().getResourceAsStream("/local.txt");
				reader = new InputStreamReader(stream, "ISO8859_1");
				wrapMode = 0;
                   
			} catch (Exception e){ 
                // ignore
            }
		}
        
    }
  
}
