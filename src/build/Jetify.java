// Build step: rewrites uCrop's AAR from the old support library to androidx (jetifier), in place.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * Rewrites the AAR at args[0]/compile/ucrop-2.2.0.aar into a sibling file, ucrop-jetified.aar,
 * using the library's default mapping configuration. It then moves the result over the original,
 * so later steps keep reading the same path. REPLACE_EXISTING is needed there because the original
 * file is still in place.
 */
public class Jetify {
    public static void main(String[] args) throws Exception {
        File aar = new File(args[0], "compile/ucrop-2.2.0.aar");
        File out = new File(args[0], "ucrop-jetified.aar");
        Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null);
        processor.transform2(Collections.singleton(new FileMapping(aar, out)), false, false);
        Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
