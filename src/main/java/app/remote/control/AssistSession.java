package app.remote.control;

/**
 * One remote assistance session of RemoteInputController: the MQTT topic it listens on, the topic
 * it publishes to, the session mode and assist mode, and the lock held while a command runs.
 */
public class AssistSession
{
	public String topic = null;
	public String publishTopic = null;
	public String commandLock = null;
	public int mode = 0;
	public int assistMode = 0;
}
