/*
 * Fetches one file over FTP into a local file. download() opens the control connection through
 * connect(), logs in, switches to binary, opens a passive data connection and streams the file
 * with RETR. Commands go out through sendCommand and replies come back through readResponse, which
 * skips continuation lines, so each command sent is followed by one reply read. The sockets,
 * reader and writer are shared fields that connect() sets and the later steps use, so connect()
 * must succeed before any command is sent. Success is reported only through isComplete(); failures
 * are logged and end download() early.
 */
package unnamed;

import com.lanretro.liveupdate.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

public class FtpDownloader
{
    /**
     * Holds the host, optional label, user and password used to log in; connect() fills label with
     * the server's IP address when it is null.
     */
    public RemoteAccessEntry hostInfo;
    /**
     * Carries commands and replies to port 21; its remote address is reused for the data
     * connection.
     */
    public Socket controlSocket;
    public Socket dataSocket;
    /**
     * The reader and writer both use ISO-8859-1 over the control socket and are created in
     * connect(); sendCommand and readResponse need them to be set.
     */
    public BufferedReader reader;
    public OutputStreamWriter writer;
    public String remoteFile;
    public File localFile;
    /**
     * Gives the milliseconds allowed for each socket connect and is passed to SocketConnector.
     */
    public int connectTimeout;
    /**
     * Sets SO_TIMEOUT in milliseconds on both sockets, so a stalled read throws an exception that
     * is logged.
     */
    public int readTimeout;
    /**
     * Becomes true only after the whole data stream was copied and the file closed; an abort or
     * any error leaves it false.
     */
    private boolean complete;
    private boolean debug;

    /**
     * Only stores its arguments; no network activity happens until download() is called.
     */
    public FtpDownloader(final RemoteAccessEntry entry, final String resource, final File file, final int connectTime,
            final int readTime)
    {
        this.complete = false;
        this.debug = false;
        this.hostInfo = entry;
        this.remoteFile = resource;
        this.localFile = file;
        this.connectTimeout = connectTime;
        this.readTimeout = readTime;
    }

    public boolean isComplete()
    {
        return this.complete;
    }

    public void download()
    {
        // A null or empty remote path stops the download before any connection is made.
        if (this.remoteFile == null || this.remoteFile.length() == 0)
        {
            Logger.logFormatted("IdsFtpNoResourceError", null);
            return;
        }
        if (this.hostInfo.host == null || this.hostInfo.host.length() == 0)
        {
            Logger.logFormatted("IdsNoHostError", null);
            return;
        }
        // Taken before connecting, so the logged elapsed time and rate include connection and
        // login time.
        final long startTime = System.currentTimeMillis();
        if (!this.connect())
        {
            return;
        }
        // The server's greeting must be 220 before any command is sent.
        int replyCode = this.readReplyCode();
        if (replyCode != 220)
        {
            Logger.logFormatted("IdsFtpNo220Error", null);
            return;
        }
        String cmd = "USER " + this.hostInfo.user;
        this.sendCommand(cmd);
        replyCode = this.readReplyCode();
        // A 331 reply asks for a password; with none stored, a bare PASS is still sent. A server
        // that answers USER with 230 directly skips PASS.
        if (replyCode == 331)
        {
            if (this.hostInfo.password != null)
            {
                cmd = "PASS ".concat(this.hostInfo.password);
                this.sendCommand(cmd);
            }
            else
            {
                this.sendCommand("PASS");
            }
            replyCode = this.readReplyCode();
        }
        // Login counts as done only on 230, whether or not PASS was sent.
        if (replyCode != 230)
        {
            Logger.logFormatted("IdsFtpNo230Error", null);
            return;
        }
        this.sendCommand("TYPE I");
        replyCode = this.readReplyCode();
        if (replyCode != 200)
        {
            Logger.logFormatted("IdsFtpNo200Error", null);
            return;
        }
        this.sendCommand("PASV");
        // The whole reply line is kept, not just the code, because the port numbers are parsed
        // from it.
        final String pasvResponse = this.readResponse();
        replyCode = parseReplyCode(pasvResponse);
        if (replyCode != 227)
        {
            Logger.logFormatted("IdsFtpNo227Error", null);
            return;
        }
        // Codes 40 and 41 are the characters '(' and ')'; the comma-separated fields of the 227
        // reply lie between them.
        final int parenId1 = pasvResponse.indexOf(40);
        if (parenId1 == -1)
        {
            this.sendCommand("QUIT");
            this.readResponse();
            return;
        }
        final int parenId2 = pasvResponse.indexOf(41);
        if (parenId2 == -1)
        {
            this.sendCommand("QUIT");
            this.readResponse();
            return;
        }
        final String insideParens = pasvResponse.substring(parenId1 + 1, parenId2);
        final StringTokenizer tokenizer = new StringTokenizer(insideParens, ",", false);
        // Any reply that does not hold exactly six fields ends the session with QUIT.
        if (tokenizer.countTokens() != 6)
        {
            this.sendCommand("QUIT");
            this.readResponse();
            return;
        }
        // the data connection goes to the host of the control connection; only the port is taken from the reply
        for (int i = 0; i < 4; ++i)
        {
            tokenizer.nextToken();
        }
        final InetAddress dataHost = this.controlSocket.getInetAddress();
        try
        {
            final String p1 = tokenizer.nextToken();
            final String p2 = tokenizer.nextToken();
            // The last two fields give the port as high byte times 256 plus low byte. For example,
            // fields ending in 4,1 give 4*256+1 = 1025.
            final int dataPort = Integer.parseInt(p1) * 256 + Integer.parseInt(p2);
            this.dataSocket = SocketConnector.connectWithTimeout(dataHost, dataPort, this.connectTimeout);
            this.dataSocket.setSoTimeout(this.readTimeout);
            final String retrCommand = "RETR " + this.remoteFile;
            this.sendCommand(retrCommand);
            // The reply to RETR is read before any data; a code of 400 or above means the file
            // will not be sent, so the session is closed.
            final int responseCode = this.readReplyCode();
            if (responseCode >= 400)
            {
                this.sendCommand("QUIT");
                this.readResponse();
                return;
            }
            Logger.logFormatted("IdsFtpReceivingMsg", null);
            final InputStream dataInput = this.dataSocket.getInputStream();
            int totalBytesRead = 0;
            // The file is copied in chunks of up to 4096 bytes until the server closes the data
            // connection, which read() reports as -1.
            final byte[] buffer = new byte[4096];
            final FileOutputStream fileOutput = new FileOutputStream(this.localFile);
            int bytesRead;
            while ((bytesRead = dataInput.read(buffer)) != -1)
            {
                if (bytesRead > 0)
                {
                    fileOutput.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;
                }
                // Checked after each chunk, so an abort stops within one read. The partial file is
                // kept on disk and complete stays false.
                if (AbortChecker.isAbortRequested())
                {
                    fileOutput.flush();
                    fileOutput.close();
                    dataInput.close();
                    this.sendCommand("QUIT");
                    this.readResponse();
                    return;
                }
            }
            fileOutput.flush();
            fileOutput.close();
            dataInput.close();
            this.complete = true;
            // Raised to 1 when zero so the rate division below cannot divide by zero.
            long millisElapsed = System.currentTimeMillis() - startTime;
            if (millisElapsed == 0L)
            {
                ++millisElapsed;
            }
            // Widened to long before multiplying by 1000. For example, 8192 bytes in 2000 ms give
            // 8192*1000/2000 = 4096 bytes per second.
            final long bytesPerSecond = (long) totalBytesRead * 1000L / millisElapsed;
            logMessage("IdsTransferCompleteMsg", new Object[]
            { new Long(millisElapsed), new Long(bytesPerSecond) });
        }
        catch (final NumberFormatException e2)
        {
            // A non-numeric port field lands here; the session still ends with QUIT below.
            logException(e2);
        }
        catch (final IOException e3)
        {
            // Covers a failed data connection, a local file that cannot be opened and read
            // timeouts; none of them set complete.
            logException(e3);
        }
        // Also reached after a full transfer, so every path past the 227 check closes the session
        // with QUIT.
        this.sendCommand("QUIT");
        this.readResponse();
    }

    /**
     * Connects to the label when it is set and to the host otherwise, on port 21, then builds the
     * reader and writer. It logs and returns false on any exception, which download() treats as
     * the end of the session.
     */
    private boolean connect()
    {
        try
        {
            if (this.hostInfo.label != null)
            {
                logMessage("IdsFtpConnectionAttempt", new Object[]
                { this.hostInfo.label });
                this.controlSocket = SocketConnector.connectWithTimeout(this.hostInfo.label, 21, this.connectTimeout);
            }
            else
            {
                logMessage("IdsFtpConnectionAttempt", new Object[]
                { this.hostInfo.host });
                this.controlSocket = SocketConnector.connectWithTimeout(this.hostInfo.host, 21, this.connectTimeout);
            }
            this.controlSocket.setSoTimeout(this.readTimeout);
            this.reader = new BufferedReader(new InputStreamReader(this.controlSocket.getInputStream(), "ISO-8859-1"));
            this.writer = new OutputStreamWriter(this.controlSocket.getOutputStream(), "ISO-8859-1");
            // Stores the resolved IP address as the label, so a later connect through this same
            // entry goes straight to that address.
            if (this.hostInfo.label == null)
            {
                this.hostInfo.label = this.controlSocket.getInetAddress().getHostAddress();
            }
            logMessage("IdsFtpConnectionMade", new Object[]
            { this.hostInfo.label });
        }
        catch (final Exception e)
        {
            logException(e);
            return false;
        }
        return true;
    }

    /**
     * Reads lines until one passes isLastReplyLine and returns that final line, skipping the
     * continuation lines of a multi-line reply. At end of stream it returns null; after an
     * exception it returns the last line read before it, or null if there was none.
     */
    private String readResponse()
    {
        String line = null;
        try
        {
            do
            {
                line = this.reader.readLine();
                if (this.debug && line != null)
                {
                    Logger.printToConsole("<== " + line);
                }
            }
            while (line != null && !isLastReplyLine(line));
        }
        catch (Exception e)
        {
            logException(e);
        }
        return line;
    }

    /**
     * Parses the first three characters of the next reply as its code. No reply at all gives 421,
     * and a non-numeric start is logged and also gives 421.
     */
    private int readReplyCode()
    {
        final String line = this.readResponse();
        int replyCode = 421;
        if (line != null)
        {
            try
            {
                replyCode = Integer.parseInt(line.substring(0, 3));
            }
            catch (final NumberFormatException nfe)
            {
                logException(nfe);
            }
        }
        return replyCode;
    }

    /**
     * Does the same parsing as readReplyCode but on a line already read, so the caller keeps the
     * text; download() uses it for the PASV reply.
     */
    private static int parseReplyCode(final String response)
    {
        int replyCode = 421;
        if (response != null)
        {
            try
            {
                replyCode = Integer.parseInt(response.substring(0, 3));
            }
            catch (final NumberFormatException nfe)
            {
                logException(nfe);
            }
        }
        return replyCode;
    }

    /**
     * Returns true for three digits followed by a space, which ends a reply. "230 Logged in" is
     * final, while "230-Welcome" is a continuation line and is skipped.
     */
    private static boolean isLastReplyLine(final String line)
    {
        if (line != null && line.length() >= 4 && line.charAt(3) == ' ' && Character.isDigit(line.charAt(0))
                && Character.isDigit(line.charAt(1)) && Character.isDigit(line.charAt(2)))
        {
            return true;
        }
        return false;
    }

    /**
     * Appends CRLF and flushes at once so the server gets the command before its reply is awaited.
     * A write failure is only logged and shows up later as a missing or unexpected reply.
     */
    private void sendCommand(final String command)
    {
        if (this.debug)
        {
            Logger.printToConsole("==> " + command);
        }
        try
        {
            this.writer.write(command + "\r\n");
            this.writer.flush();
        }
        catch (final Exception e)
        {
            logException(e);
        }
    }

    private static void logMessage(final String messageId, final Object[] params)
    {
        Logger.logFormatted(messageId, params);
    }

    private static final void logException(final Throwable ex)
    {
        Logger.logException(ex);
    }
}
