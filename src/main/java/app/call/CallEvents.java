/*
 * Declares three callbacks: call start, call end, and speakerphone switching.
 */
package app.call;

public interface CallEvents
{
    void onCallStarted();

    void onCallEnded();

    void setSpeakerphone(boolean enable);
}
