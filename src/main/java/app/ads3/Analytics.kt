package app.ads3

import com.ixtafen.color.crystal.zaldelia.utils.MusicUtil

/**
 * The screens' sound facade: click and close sounds on taps, background music with the activity
 * lifecycle. Each call goes to MusicUtil, which checks the music and sound settings.
 */
object Analytics {

    /** Back on an activity: the close sound. */
    fun trackClose() = MusicUtil.playClose()

    /** The activity pauses: the music stops shortly after unless it resumes first. */
    fun trackPause() = MusicUtil.postStopBgm()

    fun trackResume() = MusicUtil.removeStopBgm()

    fun trackPageShow() = MusicUtil.playBgm()

    fun trackClick() = MusicUtil.playOpen()

    fun reportClick() = MusicUtil.playOpen()

    fun reportBack() = MusicUtil.playClose()

    fun report() = MusicUtil.playOpen()

    fun reportBackPress() = MusicUtil.playClose()

    fun reportClose() = MusicUtil.playClose()

    @JvmField
    val skipReporter = SkipReporter()

    class SkipReporter {
        fun playClick() = MusicUtil.playOpen()

        fun playClose() = MusicUtil.playClose()

        fun startMusic() = MusicUtil.playBgm()

        fun stopMusic() = MusicUtil.stopBGM()

        fun reportClick() = MusicUtil.playOpen()

        fun reportVideoClick() = MusicUtil.playOpen()

        fun reportBack() = MusicUtil.playClose()

        fun reportClose() = MusicUtil.playClose()
    }

    object SkipReporterHolder {
        @JvmStatic
        fun reportTap() = MusicUtil.playOpen()

        @JvmStatic
        fun reportShare() = MusicUtil.playOpen()

        @JvmStatic
        fun reportBack() = MusicUtil.playClose()

        @JvmStatic
        fun reportClose() = MusicUtil.playClose()

        @JvmStatic
        fun onTabTouched() = MusicUtil.playOpen()

        /** A piece snaps into place. */
        @JvmStatic
        fun reportFinish() = MusicUtil.playPoly()

        /** A piece flies back. */
        @JvmStatic
        fun reportCancel() = MusicUtil.playPolyReset()
    }
}
