/*
 * Groups the staged user class files into buckets (slices), prepares each bucket on a thread pool,
 * and records cache, timing and field-tracking data for the run. runSlicer calls getBuckets, which
 * builds a class-name-to-file map, merges cached previous groupings and WAFL dependencies into
 * peer groups, packs the remaining classes into fixed-size buckets, and feeds every class to the
 * field tracker. Each pool task builds a Bucket, runs prepareSlice and then createBucketVdb, and
 * records the peers of multi-class buckets for the next run. After the pool finishes, the peer map
 * is stored, stats JSON is written, and runPostSliceProcesses writes vars.json and the prepare
 * stats. Tasks share the stats JSON, the atomic counters and the lazily created destination dir,
 * friend map and WAFL objects, which are reached through synchronized getters.
 */
package com.hcl.irx.slice;

import com.hcl.clazz.info.ClassFieldTrackerProvider;
import com.hcl.clazz.info.ClassInfo;
import com.hcl.clazz.info.ClassNameVisitor;
import com.hcl.clazz.info.MethodInfo;
import com.hcl.clazz.info.SlicerClassInfo;
import com.hcl.irx.slice.wafl.JavaWaflGen;
import com.hcl.irx.slice.wafl.WaflReader;
import com.hcl.irx.slice.xml.TargetInfoSliceXml;
import com.hcl.irx.stage.Stager;
import com.hcl.irx.stage.java.JavaStager;
import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.Language;
import com.ibm.appscan.common.NullProgress;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.logging.stats.PrepareStatsWriter;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.utils.DirectoryUtil;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.internal.common.model.ThreadPoolExecutorWithLimit;
import com.ibm.appscan.vdb.data.Vdb;
import com.ibm.appscan.vdb.exception.BadMarkupException;
import com.ibm.appscan.vdb.exception.VDBException;
import com.ibm.appscan.vdb.exception.VDBGeneralException;
import com.ibm.appscan.vdb.provider.VdbProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.xml.sax.SAXException;

/**
 *  This will split up the user class files into buckets.
 *  Grouping class files based off friend hints.
 *
 */
public class Slicer {

    /**
     * Directory segment under which slices are written, followed by the language name, e.g.
     * <base>/slices/JAVA.
     */
    private static  String SLICES = "slices";
    /**
     * Metric names removed from the prepare stats in runPostSliceProcesses before the XML is
     * saved.
     */
    private static final String[] IGNORED_STATS = { "IRGenClient" , "IRGenClientVersion" , "IRGenClientPluginVersion" , "SourceCodeOnly" };

    /**
     * Set once by getDestinationDir and reused afterwards.
     */
    private File m_destination_dir;

    private Stager m_stager;
    private IScanTargetMinProxy m_proxy;
    private WaflReader m_wafl_reader;
    private JSONObject m_stats = new JSONObject();
    private IProgress m_progress;
    private JavaWaflGen m_wafl_gen;
    /**
     * Maximum classes per fill bucket; the constructor overwrites this default. Only values above
     * 1 let getBuckets reuse previous groupings, and the value is also passed to each Bucket.
     */
    private int m_bucket_size = 2;
    /**
     * Concurrent set so that a class name is counted toward progress only once, even when pool
     * threads report at the same time.
     */
    private Set<String> m_completed_slices = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Class name to class file, built lazily; its key order decides which classes share fill
     * buckets and which class claims a peer group first.
     */
    private HashMap<String, File> m_friend_map;
    /**
     * Collects field data for every user class in getBuckets; written to vars.json by
     * runPostSliceProcesses.
     */
    private ClassFieldTrackerProvider m_class_field_tracker = new ClassFieldTrackerProvider();

    /**
     * Atomic because pool threads update them in prepareSlice; getSlicerDetails reads them for the
     * hit-rate line.
     */
    private AtomicInteger m_bucket_cache_hits = new AtomicInteger();
    private AtomicInteger m_bucket_cache_miss = new AtomicInteger();
    /**
     * Counts only buckets that held at least one class and were prepared; empty buckets are
     * deleted without counting.
     */
    private AtomicInteger m_bucket_count = new AtomicInteger();
    /**
     * Cached result of getBuckets, so the grouping is built only once per Slicer.
     */
    private List<List<File>> m_buckets;

    /**
     * A null progress is replaced by NullProgress, so later status calls need no null checks.
     */
    public Slicer(Stager stager, IScanTargetMinProxy proxy, IProgress progress) throws IOException {
        m_stager = stager;
        m_proxy = proxy;
        m_progress = progress;

        if (m_progress == null) {
            m_progress = new NullProgress();
        }

        // Bucket size grows with the class count: 999 files give 1, 1500 give 2, 4999 give 3 and
        // 5000 or more give 5.
        int class_file_count = m_stager.getUserCodeFiles().size();
        if (class_file_count < 1000) {
            m_bucket_size = 1;
        }
        else if (class_file_count < 2000) {
            m_bucket_size = 2;
        }
        else if (class_file_count < 5000) {
            m_bucket_size = 3;
        }
        else {
            m_bucket_size = 5;
        }
    }

    /**
     * Synchronized because bucket tasks call it from pool threads. When a proxy exists, its scan
     * home replaces the stager output path as the base, e.g. <scanHome>/slices/JAVA.
     */
    protected synchronized File getDestinationDir() {
        if (m_destination_dir == null) {
            m_destination_dir = Paths.get(m_stager.getOutputBasePath().getAbsolutePath(), SLICES, this.getLanguage().toString()).toFile();

            if (getProxy() != null) {
                m_destination_dir = Paths.get(m_proxy.getScanHome().getAbsolutePath(), SLICES, this.getLanguage().toString()).toFile();
            }

            // Directories are created once, on first access; later calls return the cached file.
            m_destination_dir.mkdirs();
        }

        return m_destination_dir;
    }

    /**
     * Calls getBuckets, so asking for details before runSlicer builds the buckets and the field
     * tracking as a side effect.
     */
    public String getSlicerDetails() throws IOException, JSONException, NoSuchAlgorithmException, AppScanException, VDBException {
        StringBuilder ret = new StringBuilder();
        ret.append(System.lineSeparator());
        ret.append(Messages.getMessage("slice.settings", this.getLanguage().toString()));
        ret.append(System.lineSeparator());
        ret.append(Messages.getMessage("slice.class.file.count", m_stager.getUserCodeFiles().size()));
        ret.append(System.lineSeparator());
        ret.append(Messages.getMessage("slice.buckets", this.getBuckets().size(), m_bucket_size));
        ret.append(System.lineSeparator());

        if (SystemUtil.useCacheForSlicer()) {
            // With no misses the hit rate is reported as 100, which also avoids dividing by zero
            // when nothing was counted; 3 hits and 1 miss give 75.0.
            ret.append(Messages.getMessage("slice.cache.status", m_bucket_cache_hits.get(), m_bucket_cache_miss.get(), (m_bucket_cache_miss.get() == 0 ? 100 : (((double) m_bucket_cache_hits.get() / (double) (m_bucket_cache_hits.get() + m_bucket_cache_miss.get())) * 100))));
            ret.append(System.lineSeparator());
            ret.append(IrxMinorCacheManagement.getCurrentUsage());
            ret.append(System.lineSeparator());
        }
        else {
            ret.append(System.lineSeparator());
            ret.append(Messages.getMessage("cache.disable"));
            ret.append(System.lineSeparator());
        }

        return ret.toString();
    }

    protected IScanTargetMinProxy getProxy() {
        return m_proxy;
    }

    protected Language.LANGUAGE getLanguage() {
        return Language.LANGUAGE.JAVA;
    }

    protected IProgress getProgress() {
        return m_progress;
    }

    /**
     * vars.json reflects only what getBuckets fed to the field tracker, so this should run after
     * the buckets are built.
     */
    public void runPostSliceProcesses() throws IOException, JSONException, VDBException {
        this.m_class_field_tracker.saveClassFieldTrackerJson(new File(getDestinationDir(), "vars.json"));

        if (this.getDestinationDir() != null) {
            // Loads the prepare stats from the destination dir, drops the ignored metrics, records
            // the number of prepared buckets as NumberOfSlices and saves the XML again.
            PrepareStatsWriter stats = new PrepareStatsWriter(this.getDestinationDir(), this.getDestinationDir());
            try {
                for (String ignoredStat : IGNORED_STATS) {
                    stats.removeMetric(ignoredStat);
                }

                stats.getMetric("NumberOfSlices").addMetricValue(this.m_bucket_count.toString());
                stats.saveXml();
            } catch (Exception e) {
                // Any failure from the stats writer surfaces as an IOException to the caller.
                throw new IOException(e);
            }
        }
    }

    /**
     * Builds the bucket list once. Classes with known peers get one bucket per group, of unbounded
     * size; all other classes are packed in friend-map order into buckets of m_bucket_size files.
     */
    private List<List<File>> getBuckets() throws JSONException, IOException, VDBException {
        if (m_buckets == null) {
            HashSet<String> already_processed = new HashSet<String>();
            /*
             * The List of buckets, this contains all the buckets
             */
            List<List<File>> ret = new ArrayList<List<File>>();

            /*
             * Used with bins, to fill bins.
             */
            ArrayList<File> current_bucket = new ArrayList<File>();

            /*
             * ClassName -> Friends.  This is our "previous" build that we can read from
             */
            HashMap<String, HashSet<String>> previous_bucket = new HashMap<String, HashSet<String>>();
            try {
                // If reading the cached groupings fails, the error is reported when a proxy exists
                // and slicing goes on with the empty map, i.e. without previous groupings.
                previous_bucket = IrxMinorCacheManagement.getPreviousBuckets();
            } catch (Exception e) {
                if (this.getProxy() != null) {
                    this.getProxy().getErrorManager().reportError(e.getMessage(), e);
                }
            }

            /*
             * ClassName -> Friends, This will be populated via the WAFL file if one exists
             */
            WaflReader wafl_reader = this.getWaflReader(m_proxy);
            // Null when the WAFL reader could not be created, which skips the WAFL merge below.
            HashMap<String, HashSet<String>> wafl_friends = (wafl_reader != null) ? wafl_reader.getDependencies() : null;

            /*
             * List of key -> Value relationship of friend to friends
             */
            HashMap<String, HashSet<String>> merged_peers_raw = new HashMap<String, HashSet<String>>();
            // Previous groupings are used only from 1000 class files upward; peers missing from
            // the current class map are dropped, while the key is kept as it is.
            if (m_bucket_size > 1) {
                for (String key : previous_bucket.keySet()) {
                    if (!merged_peers_raw.containsKey(key)) {
                        merged_peers_raw.put(key, new HashSet<String>());
                    }

                    /**
                     * We need to make sure all peers are actually valid
                     */
                    for (String peer : previous_bucket.get(key)) {
                        if (this.getFriendClassMap().containsKey(peer)) {
                            merged_peers_raw.get(key).add(peer);
                        }
                    }
                }
            }

            // WAFL groupings apply only to classes present in the current class map and are merged
            // into the same peer sets as the previous groupings, so a class ends up with the union
            // of both.
            if ((wafl_friends != null) && (wafl_friends.keySet().size() > 0)) {
                for (String key : wafl_friends.keySet()) {
                    if (this.getFriendClassMap().containsKey(key)) {
                        HashSet<String> friends_to_log = new HashSet<String>();
                        friends_to_log.add(key);

                        if (!merged_peers_raw.containsKey(key)) {
                            merged_peers_raw.put(key, new HashSet<String>());
                        }

                        for (String friend : wafl_friends.get(key)) {
                            if (this.getFriendClassMap().containsKey(friend)) {
                                friends_to_log.add(friend);
                                merged_peers_raw.get(key).add(friend);
                            }
                        }

                        /*
                         * A size of 1 is only the class itself, no reason to log that
                         */
                        if (friends_to_log.size() > 1) {
                            // Each class's logged group is appended to the stats list
                            // wafl.friends.class.info.
                            JSONObject friends_json = new JSONObject();
                            friends_json.put("friends", friends_to_log);
                            this.getSlicerStats().append("wafl.friends.class.info", friends_json);
                        }
                    }
                }
            }

            /**
             * Step1, find all Friends with no friends
             */
            HashSet<String> trim = new HashSet<String>();
            // Classes whose peers were all filtered out are removed here, so they are packed into
            // ordinary fill buckets later.
            for (String key : merged_peers_raw.keySet()) {
                if (merged_peers_raw.get(key).size() == 0) {
                    trim.add(key);
                }
            }

            /*
             * Trim the unneeded ones
             */
            for (String key : trim) {
                merged_peers_raw.remove(key);
            }

            /**
             * Step 2 - Make each entry unique by combining duplicates and removing duplicates values
             */
            HashMap<String, HashSet<String>> merged_peers_combined = new HashMap<String, HashSet<String>>();
            // Each group holds the key, its peers and the peers of those peers, one level deep
            // only: with A→{B}, B→{C} and C→{D}, A's group is {A,B,C} and leaves out D.
            for (String key : merged_peers_raw.keySet()) {
                if (!merged_peers_combined.containsKey(key)) {
                    merged_peers_combined.put(key, new HashSet<String>());
                }

                merged_peers_combined.get(key).add(key);

                for (String peer : merged_peers_raw.get(key)) {
                    merged_peers_combined.get(key).add(peer);

                    if (merged_peers_raw.containsKey(peer)) {
                        for (String peer_of_peer : merged_peers_raw.get(peer)) {
                            merged_peers_combined.get(key).add(peer_of_peer);
                        }
                    }
                }
            }

            // The first class reached in map order that has a group claims the whole group;
            // members marked processed are skipped when the loop reaches them later.
            for (String clazz : this.getFriendClassMap().keySet()) {
                /*
                 * If people already dealt with the class, then it is a friend we can just skip
                 */
                if (already_processed.contains(clazz)) {
                    continue;
                }

                if (merged_peers_combined.containsKey(clazz)) {
                    ArrayList<File> peer_bucket = new ArrayList<File>();
                    // The peer loop below runs over the combined set, which contains the class
                    // itself as well as its peers.
                    peer_bucket.add(this.getFriendClassMap().get(clazz));
                    already_processed.add(clazz);

                    for (String peer : merged_peers_combined.get(clazz)) {
                        already_processed.add(peer);
                        // Peers not in the class map, such as those reached through peer-of-peer
                        // entries, are marked processed but add no file.
                        if (this.getFriendClassMap().containsKey(peer)) {
                            peer_bucket.add(this.getFriendClassMap().get(peer));
                        }
                    }

                    ret.add(peer_bucket);
                }
                else {
                    // The current bucket is closed before adding once it is full: with size 3,
                    // classes 1 to 3 share a bucket and class 4 starts the next one.
                    if (current_bucket.size() >= m_bucket_size) {
                        ret.add(current_bucket);
                        current_bucket = new ArrayList<File>();
                    }

                    already_processed.add(clazz);
                    current_bucket.add(this.getFriendClassMap().get(clazz));
                }
            }

            // Keeps the last, partly filled bucket; an empty one is dropped.
            if (current_bucket.size() > 0) {
                ret.add(current_bucket);
            }

            // m_buckets is set before the field tracking, so the loop runs for every user code
            // file, including those in group buckets.
            m_buckets = ret;
            for (File f : m_stager.getUserCodeFiles()) {
                this.processVarsForClass(f);
            }
        }

        return m_buckets;
    }

    public void runSlicer() {
        CommonCore.getConfiguration().getSettingValueBooleanDefaultFalse("can_wafl_gen");

        try {
            /*
             * Report the start of slicing.
             */
            this.getProgress().setStatus(new Message(Message.INFO, Messages.getMessage("slicing.start")));

            // Marker files: .slice_present in the scan home, only when a proxy exists, and
            // .slice_directory in the slice destination.
            if (this.getProxy() != null) {
                (new File(this.getProxy().getScanHome(), ".slice_present")).createNewFile();
            }
            (new File(this.getDestinationDir(), ".slice_directory")).createNewFile();

            // A true return means cache cleanup took place, which is then reported as status.
            if (IrxMinorCacheManagement.cleanupIfNeeded()) {
                this.getProgress().setStatus(new Message(Message.INFO, Messages.getMessage("cache.clean")));
            }

            long slice_start = System.currentTimeMillis();

            this.getSlicerStats().put("slice.class.file.count", m_stager.getUserCodeFiles().size());

            /*
             * Runs the preparation of each bucket.
             */
            ThreadPoolExecutorWithLimit pool = new ThreadPoolExecutorWithLimit();

            // Shared by all tasks to number processed classes; total is the class file count, not
            // the bucket count.
            final AtomicInteger counter = new AtomicInteger();
            final int total = m_stager.getUserCodeFiles().size();
            // Class name to the other classes in its prepared bucket; tasks fill it under its own
            // lock, and it is stored as the previous groupings for the next run.
            final HashMap<String, HashSet<String>> new_buckets = new HashMap<String, HashSet<String>>();

            for (final List<File> chunk : this.getBuckets()) {
                 pool.submit(new Runnable() {
                     @Override
                 public void run() {
                        Bucket b = null;

                        try {
                            // Each task creates its own Bucket under the shared destination dir,
                            // so tasks hold no bucket state in common.
                            b = new Bucket(getDestinationDir(), m_bucket_size);

                            for (File f : chunk) {
                                b.addClassToBucket(new SlicerClassInfo(f), true);
                            }

                            // A bucket that ends up with no classes has its directory deleted and
                            // is not counted or prepared.
                            if (b.getClassesInBucket().size() > 0) {
                                m_bucket_count.incrementAndGet();
                                // prepareSlice reports its own failures, so createBucketVdb runs
                                // afterwards even when preparation failed.
                                prepareSlice(b, counter, total);
                                createBucketVdb(b);

                                /*
                                 * If we have multiple classes built inside the bucket, we are going to store that
                                 * information to determine what friends we are matching.
                                 */
                                if (b.getClassesInBucket().size() > 1) {
                                    synchronized (new_buckets) {
                                        for (ClassInfo ci : b.getClassesInBucket()) {
                                            new_buckets.put(ci.getClassName(), new HashSet<String>());

                                            for (ClassInfo peer : b.getClassesInBucket()) {
                                                if (!peer.getClassName().equals(ci.getClassName())) {

                                                    new_buckets.get(ci.getClassName()).add(peer.getClassName());
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                b.deleteBucket();
                            }
                        } catch (Exception e) {
                            // A failing task is reported and ends, while the other buckets keep
                            // running.
                            m_proxy.getErrorManager().reportError(e.getMessage(), e);
                        }
                 }
            });
            }

            // Waits for every submitted task, for up to one day, warning through progress on
            // timeout.
            pool.shutDownAndWait(this.getProgress(), new Message(Message.WARNING, Messages.getMessage("slice.timeout")), 1, TimeUnit.DAYS);
            // Stored only after all tasks finish, so the map is complete and no longer written to.
            IrxMinorCacheManagement.updatePreviousBuckets(new_buckets);

            long end = (System.currentTimeMillis() - slice_start);

            this.getProgress().setStatus(new Message(Message.INFO, Messages.getMessage("slicing.end.timing", end)));

            // Total run time, in milliseconds, and the prepared bucket count go into the stats
            // JSON before it is saved.
            this.getSlicerStats().put("slice.total.run.time", end);
            this.getSlicerStats().put("slice.buckets", m_bucket_count.get());
            this.saveSliceStats();

            try {
                // Post-slice failures are only logged, so they do not mark the slicing run as
                // failed.
                this.runPostSliceProcesses();
            } catch (Exception e) {
                this.m_proxy.getLogManager().log(e);
            }
        } catch (IOException e) {
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        } catch (VDBException e) {
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        } catch (JSONException e) {
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        } catch (Exception e) {
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        }
    }

    /**
     * Builds one stats entry per bucket with its id, cache flag, engine and overall times, class
     * names and cache key, and appends it to the shared stats under buckets. Any failure is
     * reported and that bucket's entry is left out.
     */
    private void prepareSlice(Bucket b, AtomicInteger counter, int total) throws JSONException {
        JSONObject bucket = new JSONObject();
        long end;
        long bucket_start = System.currentTimeMillis();
        try {
            bucket.put("id", b.getId());

            if (SystemUtil.useCacheForSlicer()) {
                // With caching on, the bucket's slice XML is saved first, then the bucket is
                // counted as a cache hit or a miss.
                TargetInfoSliceXml slice_xml = new TargetInfoSliceXml(b.getBucketDir(), this.getProxy(), b, this.m_stager);
                slice_xml.saveXml();

                if (IrxMinorCacheManagement.isBucketInCache(b)) {
                    m_bucket_cache_hits.incrementAndGet();
                    bucket.put("in.cache", true);
                }
                else {
                    m_bucket_cache_miss.incrementAndGet();
                    bucket.put("in.cache", false);
                }
            }

            AppScan irgen = new AppScan();

            // Runs IR generation for the bucket with the shared WAFL generator.
            irgen.prepare(b, this.getWaflGen(), m_stager, this.m_proxy);

            bucket.put("irgen.engine.time", irgen.getIrGenTime());

            StringBuilder classes = new StringBuilder();

            for (ClassInfo ci : b.getClassesInBucket()) {
                // Progress is reported per class once preparation ends, and a class is counted
                // only the first time its name is seen.
                this.printProgressForSlice(ci.getClassName(), counter, total);
                bucket.append("classes", ci.getClassName());
                classes.append(ci.getClassName()).append(',');
            }

            if (classes.length() > 0) {
                // Drops the trailing separator: "A,B," becomes "A,B".
                classes.deleteCharAt(classes.length() - 1);
            }

            // Overall time, in milliseconds, covers the cache XML, the cache check and the IR
            // generation.
            end = (System.currentTimeMillis() - bucket_start);
            bucket.put("irgen.overall.time", end);

            String bucketKey = IrxMinorCacheManagement.getCacheKeyForBucket(b);
            bucket.put("cacheKey", bucketKey);

            if (m_proxy != null) {
                m_proxy.getLogManager().log(new Message(Message.INFO, Messages.getMessage("bucket.end.timing", b.getId(), classes.toString(), end)));
            }

            this.getSlicerStats().append("buckets", bucket);
        } catch (IOException e) {
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        } catch (InterruptedException e) {
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        } catch (AppScanException e) {
            e.printStackTrace();
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        } catch (JSONException e) {
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        } catch (TransformerException e) {
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            m_proxy.getErrorManager().reportError(e.getMessage(), e);
        }
    }

    /**
     * Gathers every method of every class in the bucket into one Java Vdb and saves it as
     * slice_user.vdb in the bucket directory.
     */
    private void createBucketVdb(Bucket b) throws VDBGeneralException, BadMarkupException {
        Vdb slice_user_code = new Vdb(Language.LANGUAGE.JAVA);

        for (SlicerClassInfo ci : b.getClassesInBucket()) {
            for (MethodInfo user : ci.getMethods()) {
                slice_user_code.addMethod(user.getMethod());
            }
        }

        VdbProvider.saveVdb(slice_user_code, new File(b.getBucketDir(), "slice_user.vdb"));
    }

    /**
     * Marks a class as coming from a JSP when its original file maps to a staged file that exists
     * under the stage directory and is a JSP, then hands it to the field tracker. Any exception is
     * reported only when a proxy exists and is not passed to the caller.
     */
    private void processVarsForClass(File f) throws IOException, JSONException, VDBException {
        try {
            SlicerClassInfo ci = new SlicerClassInfo(f);
            if (((JavaStager) m_stager).getStageDirectory() != null) {
                if (m_stager.getStagedFilesMap().get(ci.getOriginalFileLocation().getAbsolutePath()) != null) {
                    if (new File(((JavaStager) m_stager).getStageDirectory(), m_stager.getStagedFilesMap().get(ci.getOriginalFileLocation().getAbsolutePath())).exists()) {
                        if (JavaStager.isJsp(m_stager.getStagedFilesMap().get(ci.getOriginalFileLocation().getAbsolutePath()))) {
                            ci.setJspFileLocation(new File(((JavaStager) m_stager).getStageDirectory(), m_stager.getStagedFilesMap().get(ci.getOriginalFileLocation().getAbsolutePath())));
                        }
                    }
                }
            }

            this.m_class_field_tracker.addClassInfoFieldTracking(ci);
        } catch (Exception e) {
            if (this.getProxy() != null) {
                this.getProxy().getErrorManager().reportError(e.getMessage(), e);
            }
        }
    }

    /**
     * Synchronized lazy build that reads each class file's class name; when two files declare the
     * same name, the later file replaces the earlier one. The stream is closed in finally even
     * when parsing fails.
     */
    private synchronized HashMap<String, File> getFriendClassMap() throws IOException {
        if (m_friend_map == null) {
            m_friend_map = new HashMap<String, File>();

            for (File f : m_stager.getUserCodeFiles()) {
                FileInputStream in = null;

                try {
                    in = new FileInputStream(f);
                    m_friend_map.put((new ClassNameVisitor(in)).getClassName(), f);
                } finally {
                    IOUtil.close(in);
                }
            }
        }

        return m_friend_map;
    }

    /**
     * Synchronized, so the message numbering and the percentage follow counter increments in order
     * across pool threads.
     */
    private synchronized void printProgressForSlice(String class_name, AtomicInteger counter, int total) {
        if (!m_completed_slices.contains(class_name)) {
            m_completed_slices.add(class_name);
            this.getProgress().setStatus(new Message(Message.INFO, Messages.getMessage("processed.class", class_name, counter.incrementAndGet(), total )));

            /*
             * The percentage is only reported when progress display is enabled.
             */
            if (SystemUtil.shouldShowProgress()) {
                // With 250 of 1000 classes counted, 0.25 is reported as 25 percent.
                double percentComplete = ((1.0 * counter.get()) / total);
                this.getProgress().setStatus(new Message(Message.INFO, Messages.getMessage("processed.percent", (int)(100.0 * percentComplete))));
			}
		}
    }

    /**
     * Created on first use; on a parse or IO failure the error is reported through the given proxy
     * and null is returned, so a later call tries again.
     */
    private synchronized WaflReader getWaflReader(IScanTargetMinProxy proxy) {
        if (m_wafl_reader == null) {
            File wafl_file = this.getWaflGen().getWaflFile();
            
            try {
                m_wafl_reader = new WaflReader(wafl_file, (JavaStager) m_stager);

                // Records the WAFL generation time once the reader exists.
                this.getSlicerStats().put("wafl.gen.time", this.getWaflGen().getWaflGenTime());
            } catch (ParserConfigurationException e) {
                proxy.getErrorManager().reportError(e.getMessage(), e);
            } catch (SAXException e) {
                proxy.getErrorManager().reportError(e.getMessage(), e);
            } catch (IOException e) {
                proxy.getErrorManager().reportError(e.getMessage(), e);
            } catch (JSONException e) {
                proxy.getErrorManager().reportError(e.getMessage(), e);
            }
        }

        return m_wafl_reader;
    }

    /**
     * One generator is shared by getWaflReader and all bucket tasks.
     */
    private synchronized JavaWaflGen getWaflGen() {
        if (m_wafl_gen == null) {
            m_wafl_gen = new JavaWaflGen(m_stager, getProxy(), this.getProgress());
        }

        return m_wafl_gen;
    }

    /**
     * Shared stats JSON that getBuckets, prepareSlice and runSlicer all add to; saveSliceStats
     * writes it out.
     */
    private JSONObject getSlicerStats() {
        return m_stats;
    }

    /**
     * Writes the stats JSON, indented, to logs/slice.prepare.stats.json under the scan home, or
     * under the slices directory (the destination's parent) when there is no proxy.
     */
    private void saveSliceStats() {
        if (this.getDestinationDir() != null) {
            File log = Paths.get((this.getProxy() != null ? m_proxy.getScanHome().getAbsolutePath() : this.getDestinationDir().getParentFile().getAbsolutePath()), "logs", "slice.prepare.stats.json").toFile();

            try {
                if (log.getParentFile() != null) {
                    log.getParentFile().mkdirs();
                }

                IOUtil.write(this.getSlicerStats().toString(true), log);
            } catch (IOException e) {
                m_proxy.getErrorManager().reportError(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the .ipva.xml file in the given directory, or null unless exactly one exists.
     */
    public static File getIPVA(File file) throws AppScanException {
        File[] ipva = DirectoryUtil.getFiles(file, ".ipva.xml");

        if (ipva.length == 1) {
            return ipva[0];
        }
        else {
            return null;
        }
    }
}
