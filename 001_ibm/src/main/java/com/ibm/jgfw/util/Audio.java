/*
 * Loads sound files as preopened Clips keyed by id and plays them on background threads. loadAudio
 * resolves each file through a class loader and stores the Clip that getClip builds, so play can
 * later look it up by id. An id whose clip failed to open is simply absent from the map.
 * isAudioSupported caches one probe of the mixers in a static field, and both getClip and play
 * check it first. Each clip gets a master gain of three quarters of its maximum when it is opened
 * and again before each playback.
 */
package com.ibm.jgfw.util;

import com.ibm.jgfw.internal.util.SecureThread;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

public class Audio {

    private static Boolean isAudioSupportedB = null;
	private static Map map = new HashMap();

	static Class clipClass;

	/**
	 * ids and filenames are parallel arrays matched by index, so filenames must be at least as
	 * long as ids; a null ids array loads nothing.
	 */
	public static void loadAudio(ClassLoader cl, String [] ids, String [] filenames) {
		if(ids == null)
			return;
		int size = ids.length;
		for(int i=0; i < size; i++) {
			URL url = cl.getResource(filenames[i]);
			Clip clip = getClip(url);
			if(clip != null)
				map.put(ids[i], clip);
		}
	}

	protected static boolean isAudioSupported() {
        if(isAudioSupportedB == null) {
            // The probe runs once; later calls reuse the cached result.
            isAudioSupportedB = new Boolean(isAudioSupportedImpl());
        }
        return isAudioSupportedB.booleanValue();
    }

    protected static boolean isAudioSupportedImpl() {
        try {
            boolean sound = false;
            Mixer.Info[] mixerInfos = AudioSystem.getMixerInfo();
            if(mixerInfos != null) {
                int size = mixerInfos.length;
                for(int i=0; i < size; i++) {
                    Mixer mixer = AudioSystem.getMixer(mixerInfos[i]);
                    if(mixer != null) {
                        try {
                            Line.Info info = mixer.getLineInfo();
                            Line line = mixer.getLine(info);
                            if(line != null && line.toString().indexOf("Output") >= 0)
                                sound = true;
			        	} catch(Exception e) {
                        }
                    }
                }
            }
            sound = true;
            return sound;
        } catch(Exception e) {
            Trace.trace((byte) 3, "Could not verify audio status", e);
            return true;
        }
    }

	/**
	 * Returns an opened Clip for the URL, or null when audio is unsupported or any step fails; the
	 * stream is closed in every case once the clip has read its data.
	 */
	protected static Clip getClip(URL url) {
        if(!isAudioSupported())
            return null;
		AudioInputStream audioInputStream = null;
		Clip clip = null;
		try {
			audioInputStream = AudioSystem.getAudioInputStream(url);
			AudioFormat format = audioInputStream.getFormat();
			// μ-law and A-law data are converted to big-endian signed PCM with twice the sample
			// and frame size, e.g. 8-bit mono with 1-byte frames becomes 16-bit with 2-byte
			// frames.
			if (((format.getEncoding() == AudioFormat.Encoding.ULAW) || (format.getEncoding() == AudioFormat.Encoding.ALAW))) {
				AudioFormat tmp = new AudioFormat(
					AudioFormat.Encoding.PCM_SIGNED,
					format.getSampleRate(),
					format.getSampleSizeInBits() * 2,
					format.getChannels(),
					format.getFrameSize() * 2,
					format.getFrameRate(),
					true);
				audioInputStream = AudioSystem.getAudioInputStream(tmp, audioInputStream);
				format = tmp;
			}

			Class clipType = clipClass;
			if (clipType == null) {
				try {
					clipType = Class.forName("javax.sound.sampled.Clip"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				clipClass = clipType;
			}
			// The buffer size is frame count times frame size, e.g. 22050 frames of 2 bytes ask
			// for a 44100-byte line.
			DataLine.Info info = new DataLine.Info(clipType, audioInputStream.getFormat(), (int)audioInputStream.getFrameLength() * format.getFrameSize());
			clip = (Clip)AudioSystem.getLine(info);
			clip.open(audioInputStream);
            FloatControl gainControl = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
            // Gain is in decibels, so a maximum of 6 dB gives 4.5 dB.
            gainControl.setValue(gainControl.getMaximum() * 3F / 4F);
			return clip;
		} catch(Exception e) {
			Trace.trace((byte) 2, "Could not get clip: " + url, e);
			// Closing a half-built clip releases the audio line it had already acquired.
			if(clip != null)
				clip.close();
		} finally {
			try {
				if(audioInputStream != null)
					audioInputStream.close();
			} catch(Exception e) {
			}
		}
		return null;
	}

	public static void play(String id) {
        if(!isAudioSupported())
            return;
		try {
			if(id == null)
				return;

			// Unknown ids, including those whose clip failed to load, play nothing.
			final Clip clip = (Clip)map.get(id);
			if(clip == null)
				return;

            // Playback runs on its own thread so the caller does not block while the clip is
            // polled for completion.
            Thread t2 = new SecureThread("Sound Thread") {
                public void run() {
                    FloatControl gainControl = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
                    gainControl.setValue(gainControl.getMaximum() * 3F / 4F);
                    clip.start();
                    try {
                        // Clip.start is asynchronous, so this first pause gives the clip time to
                        // become active before the loop below tests isActive.
                        sleep(99);
                    } catch(Exception e) {
                        // No op
                    }
                    while(clip.isActive()) {
    					try {
                            sleep(99); // Sleeps about 1/10th of a sec
    					} catch(Exception e) {
							// STOP
                            break;
    					}
        			}
                    // Stopping and rewinding lets the same shared Clip start from the beginning on
                    // the next play of this id.
                    clip.stop();
                    clip.setFramePosition(0); // rewind so the clip can be played again
                }
            };
            // Daemon, so a sound still playing does not keep the JVM alive.
            t2.setDaemon(true);
            t2.start();
		} catch(Exception e) {
			Trace.trace((byte) 4, "Error playing audio: " + id, e);
		}
	}

}
