/*
 * Plays sounds from resources through MIDP Players, with at most one current sound at a time. The
 * public control calls only put a command code into a fixed ring of eight reused Event objects.
 * One thread, started in the constructor, takes the commands in order and runs the matching
 * protected method, so playing, stopping and freeing happen on that thread. initSoundSettings must
 * come first, then loadNextSound until it returns 0, before play has anything to play.
 * currentIndex, soundOn and paused are the shared state, and playerUpdate also clears currentIndex
 * when a single-play sound ends.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The class <code>SoundManager</code> implements a minimal thread-safe 
 * sound processing procedure.
 */
public class SoundManager 
implements SoundController, PlayerListener {

	/**
	 * The four arrays are indexed alike, one slot per sound, as passed to initSoundSettings.
	 */
	protected String[] soundNames;
	protected int[] channels;
	protected int[] priorities;
	protected int[] loopCounts;
	/**
	 * An entry stays null for a sound that was not loaded or was assigned to another channel.
	 */
	protected Player[] players;
	/**
	 * -1 when no sound is current; otherwise the sound last started, or a looping sound kept for a
	 * later restart.
	 */
	protected int currentIndex;
	protected boolean soundOn = true;
	protected boolean paused = false;
	/**
	 * When true, an endless looping sound is stopped rather than freed when sound is turned off,
	 * so it can be restarted.
	 */
	protected boolean reuseOnStop = false;
	protected int nextIndex = 0;
    protected Event eventQueue[];
    /**
     * queueHead is the slot of the oldest pending event and queueCount the number pending, from 0
     * to 8; both change only under the eventQueue lock.
     */
    int queueHead, queueCount;
    protected Thread eventThread;

    protected static class Event  {
        public int command;
        public int argument;
        public int flag;
    };
	

    /**
     * When all eight slots are pending, the command is dropped. The free slot is (head + count)
     * mod length: with head 6 and count 3 it is slot 1. The thread waits only on an empty queue,
     * so it needs a notify only when the first event arrives.
     */
    public synchronized void enqueue (int command, int argument, int flag) {
        try {
            synchronized (eventQueue) {
                if (queueCount == eventQueue.length) return;
                Event event = eventQueue[(queueHead + queueCount) % eventQueue.length];
                queueCount++;
                event.command = command;
                event.argument = argument;
                event.flag = flag;
                if (queueCount == 1)
                    eventQueue.notify();
            }
        }
        catch (Exception ignore) { 
        }      
    }


	/**
	 * Codes used: 1 play, 4 on, 5 off, 6 pause, 7 resume, 8 release all, 9 release current; the
	 * run loop maps them back.
	 */
	public void play(int index, boolean reset) {
        enqueue(1, index, reset?1:0);
	}
	

	public void enableSound() {
        enqueue(4, 0, 0);
	}


	public void disableSound() {
        enqueue(5, 0, 0);
	}

	
	public void pause() {
        enqueue(6, 0, 0);
	}
	

	public void resume() {
        enqueue(7, 0, 0);
	} 


	public void releaseAll() {
        enqueue(8, 0, 0);
    }

	
	public void releaseCurrent() {
        enqueue(9, 0, 0);
	}


	public SoundManager(boolean enable, boolean soundReuseOnStop) {
		soundOn = enable;
		reuseOnStop = soundReuseOnStop;

        // Create event thread..
        eventThread = new Thread() {
            private final SoundManager owner = SoundManager.this;

            public void run() {
                try {
                    Event event = null;
                    while (true) {
                        synchronized (owner.eventQueue) {
                            if (owner.queueCount == 0) 
                                owner.eventQueue.wait();
                            // Checked again after waking, since wait can return without a new
                            // event.
                            if (owner.queueCount <= 0) 
                                continue;
                            event = owner.eventQueue[owner.queueHead];
                            owner.queueHead = (owner.queueHead + 1) % owner.eventQueue.length;

                            owner.queueCount--;
                        }                   
                        // The command runs outside the queue lock, so callers of enqueue are not
                        // held up while a Player is realized or started. Codes 1 to 9 must match
                        // the ones passed to enqueue. A command that throws is dropped and the
                        // thread goes on with the next one.
                        try {
                        switch (event.command) {
                            case 1:
                                owner.playIndex(event.argument, event.flag == 1); break;
                            case 2:
                                owner.stopIndex(event.argument); break;
                            case 3:
                                owner.deallocateIndex(event.argument); break;
                            case 4:
                                owner.turnSoundOn(); break;
                            case 5:
                                owner.turnSoundOff(); break;
                            case 6:
                                owner.applyPause(); break;
                            case 7:
                                owner.applyResume(); break;
                            case 8:
                                owner.deallocateAll(); break;
                            case 9:
                                owner.deallocateCurrent(); break;                        
                           }
                        }
                        catch (RuntimeException ignore) {
                        }
                    }
                }
                catch (Exception ignore) {
                }
            }
        };

        // Pre-create 8 events  
        eventQueue = new Event[8];
        for (int i = 0; i < eventQueue.length; i++) {
            eventQueue[i] = new Event();
        }
        queueHead = queueCount = 0;                        
        // The queue has to exist before start, because run uses it right away.
        eventThread.start();
	}
	

	public void initSoundSettings(String[] soundNames, 
								  int[] channels, 
								  int[] priorities, 
								  int[] loopCounts)
	throws IllegalArgumentException {
		// The arrays are stored by reference, and before the length check, so they stay set even
		// when it throws. Only soundNames is required.
		this.soundNames = soundNames;
		this.channels = channels;
		this.priorities = priorities;
		this.loopCounts = loopCounts;
		
		if (	((channels != null) && (soundNames.length != channels.length)) ||
				((priorities != null) && (soundNames.length != priorities.length)) ||
				((loopCounts != null) && (soundNames.length != loopCounts.length)) ) {
			throw new IllegalArgumentException("initSoundSettings: lengths of arrays do not match");
		}
	
		// loadNextSound fills this array, one Player per index.
		players = new Player[soundNames.length];		
		currentIndex = -1;
		
		// reusing a stopped sound requires loop counts
		
		if (loopCounts == null) {
			reuseOnStop = false;
		}
		
		// Channels 0 and -1 keep a sound. Any other channel sets its name to null in the caller's
		// array, so loadNextSound skips it and play ignores it. Mixing channel 0 with -1 is
		// rejected.
		if (channels != null) {
			boolean dynamicAssignment = false;
			int channelZeroCount = 0;
		
			for (int i = channels.length - 1; i >= 0; i--) {
				if (channels[i] == 0) {
					channelZeroCount++;
				} else if (channels[i] == -1) {
					dynamicAssignment = true;
				} else {
					soundNames[i] = null;
				}
			}
		
			if (channelZeroCount > 0 && dynamicAssignment) {
				throw new IllegalArgumentException("initSoundSettings: dynamic assignment not possible");
			}
		}
	}


	public int loadNextSound() throws Exception {
		
		// nextIndex moves on before loading, so a sound that throws is skipped by the next call.
		// Returns 0 once past the end and 1 for each sound loaded or skipped.
		int index = nextIndex++;
		
		if (index >= soundNames.length) {
		
			return 0;
		
		}
		
		String soundName = soundNames[index];
		
		if (soundName == null) {
		
			return 1;
		
		}
		
		
		// The type comes from the text after the last dot, case ignored: "/Bgm.MID" gives ".mid"
		// and "audio/midi".
		String soundType = soundName.substring(soundName.lastIndexOf('.')).toLowerCase();
		String mediaType;
		
		if (soundType.equals(".mid")) {
			mediaType = "audio/midi";
		} else if (soundType.equals(".mmf") || soundType.equals(".spf")) {
			mediaType = "application/x-smaf-phrase";
        } else if (soundType.equals(".mp3")) {
            mediaType = "audio/mpeg";
		} else if (soundType.equals(".amr")) {
			mediaType = "audio/amr";
		} else if (soundType.equals(".wav")) {
			mediaType = "audio/wav";
        } else if (soundType.equals(".awb")) {
            mediaType = "audio/amr-wb";
		} else {
			throw new Exception("initNextSound: Unsupported sound type: " + soundType);
		}
		
		
		players[index] = Manager.createPlayer(getClass().getResourceAsStream(soundName), mediaType);
		players[index].realize();
		
		// limit volume to 40
		
		VolumeControl volumeControl = (VolumeControl) players[index].getControl("VolumeControl");
		if (volumeControl.getLevel() > 40) {
			volumeControl.setLevel(40);
		}
		
		// A loop count of 0 becomes -1 for endless play; 1 leaves the Player's default single
		// play.
		if (loopCounts != null) {
			if (loopCounts[index] == 0) {
				players[index].setLoopCount(-1);
			} else if (loopCounts[index] > 1) {
				players[index].setLoopCount(loopCounts[index]);
			}
		}
		
		// playerUpdate will be called when the sound has finished
		
		if (loopCounts == null || loopCounts[index] == 1) {
			// Only single-play sounds get this listener, so only they are freed and cleared when
			// their media ends.
			players[index].addPlayerListener(this);
		}		
		
		return 1;
	}
	

	/**
	 * Runs on the Player's own event thread, not the queue thread. The event is compared by
	 * identity with the PlayerListener constants. At end of media, or on a lost device for a
	 * Player that is at least realized, the Player is freed and no sound is current.
	 */
	public void playerUpdate(Player player, String event, Object eventData) {
		try {
			
			if (event == PlayerListener.END_OF_MEDIA) {
				
				player.deallocate();
				currentIndex = -1;
			
			} else if ((event == PlayerListener.DEVICE_UNAVAILABLE) && (player.getState() > Player.UNREALIZED)) {
				
				player.deallocate();
				currentIndex = -1;
			
			}
			
		} catch (Exception e) {
			// ignore
		}

	}


	protected void playIndex(int soundIndex, boolean reset) {
		
		// While paused, play requests are dropped, not deferred.
		if (paused || players[soundIndex] == null) {
			return;
		}
		
		try {
			
			// If the same sound is requested again, a running one keeps playing unless reset is
			// set; with reset it is stopped and started again from the beginning.
			if (currentIndex == soundIndex) {
				
				if (players[soundIndex].getState() == Player.STARTED) {
					if (!reset) {
						return;
					}
					players[soundIndex].stop();
				}
				
				if (reset) {
					players[soundIndex].realize();
					// Rewinding to time 0 makes the replay start from the beginning rather than
					// where the sound stopped.
					players[soundIndex].setMediaTime(0);
				}
				
				if (soundOn) {
					players[soundIndex].start();
				}
				
				return;
			
			} else if (currentIndex != -1) {
				
				// a sound with a lower priority does not interrupt a playing one
				
				if (players[currentIndex].getState() == Player.STARTED) {
					// With priorities {1, 2}, a request for sound 0 while sound 1 is started is
					// dropped. Equal or higher priority wins, and a current sound that is not
					// started is always replaced.
					if (priorities != null && priorities[soundIndex] < priorities[currentIndex]) {
						return;
					}
				}
				
				// The old sound is freed before the new one starts, so only one Player holds
				// resources.
				players[currentIndex].deallocate();
				currentIndex = -1;
			
			}
				
			if (soundOn) {
				
				players[soundIndex].realize();
				players[soundIndex].start();
				currentIndex = soundIndex;
			
			// keep sound to merely stop and replay it later
			
			} else if (reuseOnStop && (loopCounts[soundIndex] == 0)) {			
				
				// With sound off, an endless looping sound is only marked current, so turnSoundOn
				// or applyResume can start it later through startCurrent; any other sound is
				// dropped.
				currentIndex = soundIndex;
			
			}			
		
		} catch (Exception e) {
			// ignore
		}
	}


	protected void turnSoundOn() {
        
		soundOn = true;
        
		if (!paused) {
			startCurrent();
        }
	}

	
	protected void turnSoundOff() {
        
		// keep sound to look for dynamic resuming
        
		soundOn = false;
		
		if (currentIndex == -1) {
			return;
        }
		
		try {
            
			// initSoundSettings clears reuseOnStop when loopCounts is null, so loopCounts can be
			// indexed here.
			if (reuseOnStop && (loopCounts[currentIndex] == 0)) {
				players[currentIndex].stop();
            } else {
				players[currentIndex].deallocate();
				currentIndex = -1;
            }
		} catch (Exception e) {
			// ignore
        }
	}
	

	/**
	 * The current sound is freed only while sound is on; with sound off, a stopped looping sound
	 * stays current for a later restart.
	 */
	protected void applyPause() {
		paused = true;
		if (soundOn) {
			if (currentIndex == -1) {
				return;
			}
			
			try {
				players[currentIndex].deallocate();
				currentIndex = -1;
			} catch (Exception e) {
				// ignore
			}
		}
	}
	

	/**
	 * Only a reused looping sound that is still current is restarted; a sound freed by applyPause
	 * is not brought back.
	 */
	protected void applyResume() {
		paused = false;
		if (soundOn) {
			startCurrent();
		}
	}
	

	protected void deallocateCurrent() {
		if (currentIndex != -1) {
			try {
				players[currentIndex].deallocate();
				currentIndex = -1;
			} catch (Exception e) {
				// ignore
			}
		}
	}
	
	
	/**
	 * Starts the current sound only when it is an endless loop kept through reuseOnStop; any other
	 * current sound is left alone.
	 */
	private void startCurrent() {
		
		if (!reuseOnStop) {
			return;
		}
		
		if (currentIndex != -1 && loopCounts[currentIndex] == 0) {
			try {
				players[currentIndex].start();
			} catch (Exception e) {
				// ignore
			}
		}
	}
	

	/**
	 * Frees every loaded Player but keeps it in the array, so a later play can realize and start
	 * it again; the pause is cleared too.
	 */
	protected void deallocateAll() {
		currentIndex = -1;
		for (int i = players.length - 1; i >= 0; i--) {
			if (players[i] != null) {
				try {
					players[i].deallocate();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		paused = false;
	}
	

	/**
	 * Stops without clearing currentIndex, so a later play of the same index without reset
	 * continues from where it stopped.
	 */
	protected void stopIndex(int index) {
		if (index < 0 || index >= players.length || players[index] == null) {
			return;
        }
		
		try {
			players[index].stop();
		} catch (Exception e) {
			// ignore
		}
	}
    

	/**
	 * Frees one Player and clears currentIndex only when that sound was current.
	 */
	protected void deallocateIndex(int index) {
		if (index < 0 || index >= players.length || players[index] == null) {
			return;
        }
			
		try {
			players[index].deallocate();
			if (currentIndex == index) {
				currentIndex = -1;
            }
		} catch (Exception e) {
			// ignore
		}
	}

}
