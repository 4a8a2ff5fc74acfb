/*
 * Pairs a preset index with its display name, exposed only through getters; index -1 marks the
 * custom entry built by EqualizerController.getPresets.
 */
package audio.equalizer;

public class EqualizerPreset {

    private int presetIndex;
    private String presetName;

    public EqualizerPreset(int presetIndex, String presetName) {
        this.presetIndex = presetIndex;
        this.presetName = presetName;
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    public String getPresetName() {
        return presetName;
    }
}
