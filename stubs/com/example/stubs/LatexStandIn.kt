/*
 * Stand-in for the LaTeX image service, a renderer that can't be had here: a small HTTP server on
 * 127.0.0.1 that answers GET /png.image?\dpi{N}\bg{RRGGBB}\color{NAME} FORMULA with a PNG of the
 * formula's text (not typeset) in the asked colours. It reads raw request lines, since the
 * service's URLs carry characters that java.net.URI refuses.
 *
 * Start: java -cp "$CP" com.example.stubs.LatexStandIn PORT (CP as in the README)
 * then run the app with -Dstudymate.latex.url=http://127.0.0.1:PORT
 */
package com.example.stubs

import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URLDecoder
import javax.imageio.ImageIO
import kotlin.concurrent.thread

class LatexStandIn(port: Int) {
    private val server = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
    val url: String get() = "http://127.0.0.1:${server.localPort}"

    /** The formulas asked for, in order. */
    val formulas = mutableListOf<String>()

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                socket.use {
                    val target = it.getInputStream().bufferedReader().readLine().orEmpty().split(" ").getOrElse(1) { "" }
                    val query = URLDecoder.decode(target.substringAfter("?", "").replace("+", "%2B"), "UTF-8")
                    val bg = Regex("""\\bg\{([0-9A-Fa-f]{6})}""").find(query)?.groupValues?.get(1) ?: "FFFFFF"
                    val ink = Regex("""\\color\{(\w+)}""").find(query)?.groupValues?.get(1) ?: "black"
                    val formula = Regex("""\\color\{\w+}(.*)""", RegexOption.DOT_MATCHES_ALL).find(query)?.groupValues?.get(1)?.trim().orEmpty()
                    synchronized(formulas) { formulas.add(formula) }
                    // Any colour name but white draws black here, while the real service draws
                    // other LaTeX colour names in their own colour.
                    val png = render(formula, Color(bg.toInt(16)), if (ink == "white") Color.WHITE else Color.BLACK)
                    it.getOutputStream().apply {
                        write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: ${png.size}\r\nConnection: close\r\n\r\n".toByteArray())
                        write(png)
                        flush()
                    }
                }
            }
        }
    }

    fun stop() = server.close()

    /**
     * The \dpi value is never read: every image is 48 pixels tall, while the real service scales
     * its output with the dpi it is asked for.
     */
    private fun render(formula: String, background: Color, ink: Color): ByteArray {
        val font = Font(Font.SERIF, Font.ITALIC, 28)
        val width = 24 + formula.length * 16
        val image = BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply {
            color = background
            fillRect(0, 0, width, 48)
            color = ink
            this.font = font
            drawString(formula, 12, 34)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            println("LaTeX stand-in on ${LatexStandIn(args[0].toInt()).url}")
            Thread.currentThread().join()
        }
    }
}
