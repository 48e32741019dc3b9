/**
 * This interface defines methods for controlling sounds.
 */
public interface SoundController {

	/**
	 * Notifies the controller about the sounds that are to be handled.
	 *
	 * @param soundNames list with the names of the sounds files
	 * @param channels playback channel of each sound
	 * @param priorities Specifies which sounds should be interrupted
	 * by another sound. Sounds with a low priority cannot interrupt
	 * sounds with a higher priority. (Use <code>null</code> to indicate that
     * no priority applies.)
	 * @param loopCounts controller should loop forever when value is zero
	 * @throws IllegalArgumentException if the settings are not valid
	 */
	public void initSoundSettings(String[] soundNames, 
            					  int[] channels,
            					  int[] priorities,
								  int[] loopCounts)
	throws IllegalArgumentException;


	/**
	 * Loads the next sound file.
	 * This method should be called until it returns <code>0</code>.
	 * The exception <code>Exception</code> may be
	 * thrown to indicate that a format is not supported.
	 */
	public int loadNextSound() throws Exception;
     

	/**
     * Sets a sound to playing mode, unless its priority is lower than
	 * that of the sound currently playing.
	 * @param index index in the given array of sound names
	 * @param reset indicates whether the sound will be replayed if
     * 		  it is already playing
	 */
	public void play(int index, boolean reset);


	/**
     * Enables all sounds.
	 */
    public void enableSound();
	
	
	/**
     * Disables all sounds.
	 */
	public void disableSound();


	/**
     * Pauses all sounds.
	 */
    public void pause();
	
	
	/**
     * Continues all paused sounds.
	 */
	public void resume();
		

	/**
     * Terminates all sounds.
	 */
	public void releaseAll();


	/**
	 * Terminates the current sound.
	 */
	public void releaseCurrent();	
}
