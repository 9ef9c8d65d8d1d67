package ly.img.android.pesdk.backend.model.config

import java.text.ParseException

/**
 * Convert a string in semVersion format to a comparable object.
 *
 * @param major The major version
 * @param minor The minor version
 * @param patch The patch version
 */
open class SemVersion(var major: Int = 0, var minor: Int = 0, var patch: Int = 0) : Comparable<SemVersion> {

    /**
     * Parse String to this object. The parsed values replace the current ones.
     *
     * @param version The version to parse
     * @throws ParseException If the version not applies to regex
     */
    @Throws(ParseException::class)
    fun set(version: String) {
        val result = REGEX.find(version) ?: throw ParseException("Version string \"" + version + "\" is not in SemVersion Format", 0)

        val values = result.groupValues

        major = values[1].toIntOrNull() ?: 0
        minor = values[2].toIntOrNull() ?: 0
        patch = values[3].toIntOrNull() ?: 0
    }


    override fun compareTo(other: SemVersion): Int {
        if (this.major < other.major) return -1
        if (this.major > other.major) return 1

        if (this.minor < other.minor) return -1
        if (this.minor > other.minor) return 1

        if (this.patch < other.patch) return -1
        if (this.patch > other.patch) return 1

        return 0
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SemVersion

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false

        return true
    }

    override fun hashCode(): Int {
        return ((major) * 31 + minor) * 31 + patch
    }

    companion object {
        private val REGEX = Regex("([0-9]+)[.]?([0-9]*)[.]?([0-9]*)")

        /**
         * Parse a String version to a new object
         *
         * @param version Version to parse
         * @return A new object with corresponding data
         * @throws ParseException if the version not applies regex
         */
        @JvmStatic
        @Throws(ParseException::class)
        fun parse(version: String): SemVersion {
            val semVersion = SemVersion()
            semVersion.set(version)
            return semVersion
        }
    }
}
