package app.files

import java.nio.file.Files
import java.nio.file.Path

/**
 * 列出目录中匹配glob的条目
 */
fun Path.listGlob(glob: String = "*"): List<Path> = Files.newDirectoryStream(this, glob).use { it.toList() }
