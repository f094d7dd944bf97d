// Stand-in for RxFFmpeg's RxFFmpegInvoke: runs the ffmpeg command with the machine's ffmpeg program instead of the native library.
package io.microshow.rxffmpeg;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Cancellable;
import io.reactivex.schedulers.Schedulers;

public class RxFFmpegInvoke {
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    // args[0] is the program name ("ffmpeg"); the rest are ffmpeg's arguments.
    public Flowable<RxFFmpegProgress> runCommandRxJava(final String[] args) {
        return Flowable.create(new FlowableOnSubscribe<RxFFmpegProgress>() {
            @Override
            public void subscribe(FlowableEmitter<RxFFmpegProgress> emitter) throws Exception {
                run(args, emitter);
            }
        }, BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void run(String[] args, FlowableEmitter<RxFFmpegProgress> emitter) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args).subList(1, args.length));
        // "ffmpeg" is resolved through the host's PATH, so a machine without it fails here with an
        // IOException, which reaches the subscriber as an error.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().close();
        emitter.setCancellable(new Cancellable() {
            @Override
            public void cancel() {
                process.destroy();
            }
        });

        double duration = limit(args);
        String lastLine = "";
        StringBuilder line = new StringBuilder();
        Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8);
        int c;
        while ((c = reader.read()) != -1) {
            // ffmpeg ends its progress lines with '\r'
            if (c != '\r' && c != '\n') {
                line.append((char) c);
                continue;
            }
            String text = line.toString().trim();
            line.setLength(0);
            if (text.isEmpty()) {
                continue;
            }
            lastLine = text;
            Matcher m = DURATION.matcher(text);
            if (m.find() && duration <= 0) {
                duration = seconds(m);
            }
            m = TIME.matcher(text);
            if (m.find() && duration > 0) {
                double t = seconds(m);
                int percent = (int) Math.min(100, Math.max(0, t * 100 / duration));
                emitter.onNext(new RxFFmpegProgress(percent, (long) (t * 1000)));
            }
        }
        int exit = process.waitFor();
        // After a cancel nothing more is sent, so the subscriber gets no finish, error or cancel
        // call for that run.
        if (emitter.isCancelled()) {
            return;
        }
        if (exit == 0) {
            emitter.onComplete();
        } else {
            emitter.onError(new IOException("ffmpeg exited with " + exit + ": " + lastLine));
        }
    }

    // The output length that "-t" asks for, or 0 when the command does not set one.
    private static double limit(String[] args) {
        for (int i = 1; i < args.length - 1; i++) {
            if ("-t".equals(args[i])) {
                String[] parts = args[i + 1].split(":");
                double s = 0;
                try {
                    for (String p : parts) {
                        s = s * 60 + Double.parseDouble(p);
                    }
                } catch (NumberFormatException e) {
                    return 0;
                }
                return s;
            }
        }
        return 0;
    }

    private static double seconds(Matcher m) {
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }
}
