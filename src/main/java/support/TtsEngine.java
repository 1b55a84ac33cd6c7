package support;

/**
 * A speech engine as StudyView and DictView use it (ExtendedTts or TTSGoogle).
 */
public interface TtsEngine {
	void speak(String text);

	void shutdown();
}
