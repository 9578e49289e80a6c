// soundstretch JNI library: the native side of org.norletra.jni.wrapperJNI.
// A small soundstretch-like WAV processor: it reads a WAV file, changes its tempo (percent),
// pitch (semitones) and rate (percent) with SoundTouch, and writes the result as a WAV file in
// the input's sample format. Built by scripts/native.sh into target/native/libsoundstretch.so.

#include <jni.h>

#include <cstdint>
#include <cstdio>
#include <cstring>
#include <stdexcept>
#include <string>
#include <vector>

#include <SoundTouch.h>

using soundtouch::SAMPLETYPE;
using soundtouch::SoundTouch;

namespace {

const int FORMAT_PCM = 1;
const int FORMAT_FLOAT = 3;
const int FORMAT_EXTENSIBLE = 0xFFFE;
const int BLOCK_FRAMES = 4096;

uint32_t le32(const unsigned char *p) {
    return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24);
}

uint16_t le16(const unsigned char *p) {
    return (uint16_t) (p[0] | (p[1] << 8));
}

void put32(unsigned char *p, uint32_t v) {
    p[0] = v & 0xff; p[1] = (v >> 8) & 0xff; p[2] = (v >> 16) & 0xff; p[3] = (v >> 24) & 0xff;
}

void put16(unsigned char *p, uint16_t v) {
    p[0] = v & 0xff; p[1] = (v >> 8) & 0xff;
}

class File {
public:
    File(const std::string &name, const char *mode) : f(std::fopen(name.c_str(), mode)) {
        if (!f) throw std::runtime_error("cannot open " + name);
    }
    ~File() { if (f) std::fclose(f); }
    FILE *f;
};

/** Sample format of a WAV file. */
struct WavFormat {
    int format;          // FORMAT_PCM or FORMAT_FLOAT
    int channels;
    int sampleRate;
    int bitsPerSample;
    int bytesPerSample() const { return bitsPerSample / 8; }
    int frameBytes() const { return channels * bytesPerSample(); }
};

/** Reads the header up to the start of the data chunk; returns the data size in bytes. */
uint32_t readHeader(FILE *f, WavFormat &fmt) {
    unsigned char riff[12];
    if (std::fread(riff, 1, 12, f) != 12 || std::memcmp(riff, "RIFF", 4) || std::memcmp(riff + 8, "WAVE", 4))
        throw std::runtime_error("not a WAV file");
    bool haveFmt = false;
    for (;;) {
        unsigned char chunk[8];
        if (std::fread(chunk, 1, 8, f) != 8) throw std::runtime_error("WAV file has no data chunk");
        uint32_t size = le32(chunk + 4);
        if (!std::memcmp(chunk, "fmt ", 4)) {
            if (size < 16) throw std::runtime_error("bad WAV fmt chunk");
            std::vector<unsigned char> body(size + (size & 1));
            if (std::fread(body.data(), 1, body.size(), f) != body.size()) throw std::runtime_error("bad WAV fmt chunk");
            fmt.format = le16(&body[0]);
            fmt.channels = le16(&body[2]);
            fmt.sampleRate = (int) le32(&body[4]);
            fmt.bitsPerSample = le16(&body[14]);
            if (fmt.format == FORMAT_EXTENSIBLE && size >= 26) fmt.format = le16(&body[24]);
            haveFmt = true;
        } else if (!std::memcmp(chunk, "data", 4)) {
            if (!haveFmt) throw std::runtime_error("WAV data before fmt chunk");
            return size;
        } else if (std::fseek(f, size + (size & 1), SEEK_CUR) != 0) {
            throw std::runtime_error("bad WAV chunk");
        }
    }
}

void checkFormat(const WavFormat &fmt) {
    bool pcm = fmt.format == FORMAT_PCM && (fmt.bitsPerSample == 8 || fmt.bitsPerSample == 16
            || fmt.bitsPerSample == 24 || fmt.bitsPerSample == 32);
    bool flt = fmt.format == FORMAT_FLOAT && fmt.bitsPerSample == 32;
    if (!pcm && !flt) throw std::runtime_error("unsupported WAV sample format");
    if (fmt.channels < 1 || fmt.channels > SOUNDTOUCH_MAX_CHANNELS || fmt.sampleRate <= 0)
        throw std::runtime_error("unsupported WAV channel count or sample rate");
}

/** Writes a header for dataBytes of sample data; called again at the end with the real size. */
void writeHeader(FILE *f, const WavFormat &fmt, uint32_t dataBytes) {
    unsigned char h[44];
    std::memcpy(h, "RIFF", 4);
    put32(h + 4, 36 + dataBytes);
    std::memcpy(h + 8, "WAVEfmt ", 8);
    put32(h + 16, 16);
    put16(h + 20, (uint16_t) fmt.format);
    put16(h + 22, (uint16_t) fmt.channels);
    put32(h + 24, (uint32_t) fmt.sampleRate);
    put32(h + 28, (uint32_t) (fmt.sampleRate * fmt.frameBytes()));
    put16(h + 32, (uint16_t) fmt.frameBytes());
    put16(h + 34, (uint16_t) fmt.bitsPerSample);
    std::memcpy(h + 36, "data", 4);
    put32(h + 40, dataBytes);
    if (std::fwrite(h, 1, 44, f) != 44) throw std::runtime_error("cannot write WAV header");
}

SAMPLETYPE decode(const unsigned char *p, const WavFormat &fmt) {
    switch (fmt.bitsPerSample) {
    case 8: return (SAMPLETYPE) ((p[0] - 128) / 128.0f);
    case 16: return (SAMPLETYPE) ((int16_t) le16(p) / 32768.0f);
    case 24: {
        int32_t v = (int32_t) ((uint32_t) p[0] << 8 | (uint32_t) p[1] << 16 | (uint32_t) p[2] << 24) >> 8;
        return (SAMPLETYPE) (v / 8388608.0f);
    }
    default:
        if (fmt.format == FORMAT_FLOAT) {
            uint32_t bits = le32(p);
            float v;
            std::memcpy(&v, &bits, 4);
            return (SAMPLETYPE) v;
        }
        return (SAMPLETYPE) ((int32_t) le32(p) / 2147483648.0f);
    }
}

void encode(float v, unsigned char *p, const WavFormat &fmt) {
    if (fmt.format == FORMAT_FLOAT) {
        uint32_t bits;
        std::memcpy(&bits, &v, 4);
        put32(p, bits);
        return;
    }
    if (v > 1.0f) v = 1.0f;
    if (v < -1.0f) v = -1.0f;
    switch (fmt.bitsPerSample) {
    case 8: p[0] = (unsigned char) (128 + (int) (v * 127.0f)); break;
    case 16: put16(p, (uint16_t) (int16_t) (v * 32767.0f)); break;
    case 24: {
        int32_t s = (int32_t) (v * 8388607.0f);
        p[0] = s & 0xff; p[1] = (s >> 8) & 0xff; p[2] = (s >> 16) & 0xff;
        break;
    }
    default: put32(p, (uint32_t) (int32_t) (v * 2147483647.0)); break;
    }
}

class SoundStretch {
public:
    void process(const std::string &inName, const std::string &outName,
                 float tempoDelta, float pitchDelta, float rateDelta) {
        File in(inName, "rb");
        WavFormat fmt;
        uint32_t dataLeft = readHeader(in.f, fmt);
        checkFormat(fmt);
        // A recorder that never finished its header leaves the data size 0: read to the end.
        if (dataLeft == 0) dataLeft = 0xFFFFFFFFu;

        SoundTouch st;
        st.setSampleRate((unsigned) fmt.sampleRate);
        st.setChannels((unsigned) fmt.channels);
        st.setTempoChange(tempoDelta);
        st.setPitchSemiTones(pitchDelta);
        st.setRateChange(rateDelta);

        File out(outName, "wb");
        writeHeader(out.f, fmt, 0);
        uint32_t written = 0;

        const int frameBytes = fmt.frameBytes();
        std::vector<unsigned char> raw((size_t) BLOCK_FRAMES * frameBytes);
        std::vector<SAMPLETYPE> samples((size_t) BLOCK_FRAMES * fmt.channels);

        while (dataLeft >= (uint32_t) frameBytes) {
            size_t want = raw.size() < dataLeft ? raw.size() : dataLeft - dataLeft % frameBytes;
            size_t got = std::fread(raw.data(), 1, want, in.f);
            unsigned frames = (unsigned) (got / frameBytes);
            if (frames == 0) break;
            dataLeft -= (uint32_t) (frames * frameBytes);
            for (size_t i = 0; i < (size_t) frames * fmt.channels; i++)
                samples[i] = decode(&raw[i * fmt.bytesPerSample()], fmt);
            st.putSamples(samples.data(), frames);
            written += drain(st, fmt, out.f, samples, raw);
            if (got < want) break;
        }
        st.flush();
        written += drain(st, fmt, out.f, samples, raw);

        if (std::fseek(out.f, 0, SEEK_SET) != 0) throw std::runtime_error("cannot finish " + outName);
        writeHeader(out.f, fmt, written);
    }

private:
    /** Writes out every processed frame SoundTouch has ready; returns the bytes written. */
    uint32_t drain(SoundTouch &st, const WavFormat &fmt, FILE *out,
                   std::vector<SAMPLETYPE> &samples, std::vector<unsigned char> &raw) {
        uint32_t bytes = 0;
        unsigned frames;
        while ((frames = st.receiveSamples(samples.data(), BLOCK_FRAMES)) > 0) {
            for (size_t i = 0; i < (size_t) frames * fmt.channels; i++)
                encode((float) samples[i], &raw[i * fmt.bytesPerSample()], fmt);
            size_t n = (size_t) frames * fmt.frameBytes();
            if (std::fwrite(raw.data(), 1, n, out) != n) throw std::runtime_error("cannot write WAV data");
            bytes += (uint32_t) n;
        }
        return bytes;
    }
};

std::string toString(JNIEnv *env, jstring s) {
    const char *chars = env->GetStringUTFChars(s, nullptr);
    std::string result(chars ? chars : "");
    if (chars) env->ReleaseStringUTFChars(s, chars);
    return result;
}

void throwJava(JNIEnv *env, const char *message) {
    jclass cls = env->FindClass("java/lang/RuntimeException");
    if (cls) env->ThrowNew(cls, message);
}

}  // namespace

extern "C" {

JNIEXPORT jlong JNICALL Java_org_norletra_jni_wrapperJNI_new_1SoundStretch(JNIEnv *, jclass) {
    return (jlong) (intptr_t) new SoundStretch();
}

JNIEXPORT void JNICALL Java_org_norletra_jni_wrapperJNI_delete_1SoundStretch(JNIEnv *, jclass, jlong ptr) {
    delete (SoundStretch *) (intptr_t) ptr;
}

JNIEXPORT void JNICALL Java_org_norletra_jni_wrapperJNI_SoundStretch_1process(
        JNIEnv *env, jclass, jlong ptr, jobject, jstring inFilename, jstring outFilename,
        jfloat tempoDelta, jfloat pitchDelta, jfloat rateDelta) {
    if (ptr == 0) {
        throwJava(env, "SoundStretch was deleted");
        return;
    }
    if (inFilename == nullptr || outFilename == nullptr) {
        throwJava(env, "SoundStretch.process needs both file names");
        return;
    }
    try {
        ((SoundStretch *) (intptr_t) ptr)->process(toString(env, inFilename), toString(env, outFilename),
                                                   tempoDelta, pitchDelta, rateDelta);
    } catch (const std::exception &e) {
        throwJava(env, e.what());
    }
}

}  // extern "C"
