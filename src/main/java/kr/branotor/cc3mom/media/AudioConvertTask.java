/*
 * Converts an AAC download to mp3 on a background thread: the first AAC track of the mp4 container
 * is read frame by frame, JAAD decodes each frame and hands the samples to Mp3Writer, which
 * encodes them with LAME straight into the target file. The result string is computed in
 * doInBackground and given to the listener on the main thread in onPostExecute, so setListener
 * must be called before the task runs to receive it. On any exception the partial mp3 is deleted
 * and the message returned.
 */
package kr.branotor.cc3mom.media;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.Receiver;
import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.mp4.MP4InputStream;
import net.sourceforge.jaad.mp4.api.AudioTrack;
import net.sourceforge.jaad.mp4.api.Track;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import kr.co.selreren.util.CommonUtil;

/**
 * Makes an mp3 beside an AAC download (an mp4 container, still named .aac): its AAC frames are
 * decoded and encoded again with LAME. On success the .aac is deleted, the mp3 goes to the media
 * scanner and the result is "ok"; otherwise the result tells the failure and the .aac stays.
 */
public class AudioConvertTask extends AsyncTask<File, Void, String> {

    public interface ResultListener {
        void onResult(String result);
    }

    private Context context;
    private ResultListener listener;

    public AudioConvertTask(Context context) {
        this.context = context;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(File... files) {
        File source = files[0];
        // The .mp3 path built from the source path goes through CommonUtil.getAvailablePath before
        // anything is written.
        File target = new File(CommonUtil.getAvailablePath(
                CommonUtil.removeExtension(source.getPath()) + ".mp3"));
        RandomAccessFile in = null;
        Mp3Writer writer = null;
        try {
            in = new RandomAccessFile(source, "r");
            List<Track> tracks = new MP4Container(MP4InputStream.open(in)).getMovie()
                    .getTracks(AudioTrack.AudioCodec.AAC);
            if (tracks.isEmpty()) {
                // Returns before the output stream is opened, so no mp3 file is left behind.
                return "no aac track";
            }
            Track track = tracks.get(0);
            // The decoder is configured from the track's decoder specific info, which gives it the
            // profile, rate and channels the frames need.
            Decoder decoder = Decoder.create(track.getDecoderSpecificInfo().getData());
            writer = new Mp3Writer(new FileOutputStream(target));
            while (track.hasMoreFrames()) {
                // Each frame's samples reach writer.accept during decodeFrame, so encoding runs in
                // step with decoding.
                decoder.decodeFrame(track.readNextFrame().getData(), writer);
            }
            // Flushes the frames LAME still holds; without it the end of the audio is missing.
            writer.finish();
        } catch (Exception e) {
            // Also catches the runtime exceptions Mp3Writer throws for write failures and refused
            // LAME settings.
            target.delete();
            return "fail: " + e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (writer != null) {
                    // The stream is closed here rather than in finish so it is closed on failure
                    // too.
                    writer.out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Only reached after a full conversion, since every failure returns above.
        source.delete();
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        return "ok";
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * LAME at 128 kbit/s, set up from the first decoded frame's channels and rate. The decoder
     * hands one array of 16-bit scale samples per channel.
     */
    private static class Mp3Writer implements Receiver {
        private final OutputStream out;
        /**
         * One buffer of the size LAME allows for a single encode call, reused for every frame and
         * the flush.
         */
        private final byte[] mp3 = new byte[Lame.LAME_MAXMP3BUFFER];
        private Lame lame;
        private LameGlobalFlags flags;

        Mp3Writer(OutputStream out) {
            this.out = out;
        }

        private void init(int channels, int sampleRate) {
            lame = new Lame();
            GainAnalysis ga = new GainAnalysis();
            BitStream bs = new BitStream();
            Presets presets = new Presets();
            QuantizePVT qupvt = new QuantizePVT();
            Quantize qu = new Quantize();
            VBRTag vbr = new VBRTag();
            Version ver = new Version();
            ID3Tag id3 = new ID3Tag();
            Reservoir rv = new Reservoir();
            Takehiro tak = new Takehiro();
            MPGLib mpg = new MPGLib();
            Interface intf = new Interface();
            Common common = new Common();
            // jump3r's parts get their collaborators by hand through setModules; all must be wired
            // before lame_init and lame_init_params use them.
            lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
            bs.setModules(ga, mpg, ver, vbr);
            id3.setModules(bs, ver);
            presets.setModules(lame);
            qu.setModules(bs, rv, qupvt, tak);
            qupvt.setModules(tak, rv, lame.enc.psy);
            rv.setModules(bs);
            tak.setModules(qupvt);
            vbr.setModules(lame, bs, ver);
            mpg.setModules(intf, common);
            intf.setModules(vbr, common);

            flags = lame.lame_init();
            flags.num_channels = channels;
            flags.in_samplerate = sampleRate;
            flags.brate = 128;
            // Channels are capped at 2 by accept, so any count above 1 is encoded as joint stereo.
            flags.mode = channels == 1 ? MPEGMode.MONO : MPEGMode.JOINT_STEREO;
            // Keeps LAME from adding its own ID3 tag to the output.
            flags.write_id3tag_automatic = false;
            if (lame.lame_init_params(flags) < 0) {
                throw new IllegalStateException("lame settings refused");
            }
        }

        @Override
        public void accept(List<float[]> samples, int length, int sampleRate) {
            if (flags == null) {
                // LAME is set up lazily because channels and sample rate are known only from the
                // first decoded frame; channels beyond two are dropped.
                init(Math.min(samples.size(), 2), sampleRate);
            }
            int[] left = new int[length];
            int[] right = new int[length];
            for (int i = 0; i < length; i++) {
                left[i] = toInt(samples.get(0)[i]);
                // A mono frame feeds the same samples to both inputs.
                right[i] = samples.size() > 1 ? toInt(samples.get(1)[i]) : left[i];
            }
            // The returned count is the number of mp3 bytes ready in the buffer, which write
            // copies to the file.
            write(lame.lame_encode_buffer_int(flags, left, right, length, mp3, 0, mp3.length));
        }

        void finish() {
            if (flags != null) {
                // The flush writes the remaining frames; with no frame decoded LAME was never set
                // up and nothing is written.
                write(lame.lame_encode_flush(flags, mp3, 0, mp3.length));
                lame.lame_close(flags);
            }
        }

        private void write(int count) {
            try {
                out.write(mp3, 0, count);
            } catch (IOException e) {
                // Wrapped because Receiver.accept declares no IOException; doInBackground catches
                // it.
                throw new RuntimeException(e);
            }
        }

        /** LAME's int input is full scale at 2^31, the decoder's at 2^15. */
        private static int toInt(float sample) {
            // Scaling by 2^16 moves 2^15 full scale to 2^31: 16384.0 (half scale) becomes
            // 1073741824; louder values are clamped to the int range.
            return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, sample * 65536f));
        }
    }
}
