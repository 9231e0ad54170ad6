/*
 * Binds a RecyclerView to a mixed list of header labels and video rows, filling each row's texts,
 * badges and thumbnail from files and marker files on disk. Plain video files get a frame taken
 * with MediaMetadataRetriever on the IO dispatcher. Encrypted folders use ThumbCache, or
 * decryptFrame on a miss. Both thumbnail paths tag the ImageView with a path hash, so a late
 * result is dropped if the holder has been rebound to another row. Long presses toggle a
 * position-keyed selection that switches all rows between checkbox and overlay mode, and short
 * clicks pass the row's item to host.
 */
package app.media

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaMetadataRetriever
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.camera.recording.LazyProvider
import app.kem.ThumbCache
import com.braritia.AtalaiApplication
import com.braritia.databinding.ItemVideoBinding
import com.braritia.ui.VideoListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale

/**
 * items is read by index in getItemCount, getItemViewType and onBindViewHolder, and
 * selectedPositions stores plain indices into it, so a selection refers to whatever rows currently
 * sit at those indices.
 */
class VideoListAdapter(
    val activity: VideoListActivity,
    val items: ArrayList<ListItem>,
    val host: ActivityActionFunction,
    val selectionCallback: LazyProvider
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Set of selected adapter positions (only VideoItem rows can be selected) */
    val selectedPositions = LinkedHashSet<Int>()

    /**
     * The time is formatted as hours and minutes only, in the device locale, and the formatter is
     * only used from bind calls on the main thread.
     */
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    val thumbLimiter = Mutex(false)

    companion object {
        private const val VIEW_HEADER = 0
        private const val VIEW_ITEM = 1
    }

    override fun getItemCount(): Int = items.size

    /**
     * The when has no else branch, so HeaderItem and VideoItem must cover every ListItem for it to
     * compile.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is HeaderItem -> VIEW_HEADER
        is VideoItem -> VIEW_ITEM
    }

    /**
     * Header rows are built in code as a styled TextView with no layout file, while every other
     * view type inflates ItemVideoBinding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_HEADER -> {
                val textView = TextView(parent.context).apply {
                    val lp = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Margins are given in dp and converted by dp(). For example, at density 2.0,
                    // dp(20) gives 40 px.
                    lp.setMargins(dp(20), dp(20), dp(20), dp(6))
                    layoutParams = lp
                    textSize = 12f
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(Color.parseColor("#555566"))
                    letterSpacing = 0.1f
                    isAllCaps = true
                }
                TextViewHolder(textView)
            }
            else -> {
                val binding = ItemVideoBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                ItemViewHolder(binding)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // Header rows only get their label set, with no listeners and no selection state.
        if (item is HeaderItem) {
            (holder as TextViewHolder).textView.text = item.label
            return
        }

        holder as ItemViewHolder
        val videoItem = (item as VideoItem).item
        val isSelected = selectedPositions.contains(position)
        val b = holder.model

        // Once anything is selected, every row shows its checkbox and hides its overlay. Because
        // of this, toggleSelection rebinds all rows when the selection size crosses between 0 and
        // 1.
        b.checkBox.visibility = if (selectedPositions.isNotEmpty()) View.VISIBLE else View.GONE
        b.checkBox.isChecked = isSelected
        b.overlay.visibility = if (selectedPositions.isEmpty()) View.VISIBLE else View.GONE

        // The theme's colorOutline gives the stroke of unselected cards, while selected cards get
        // a fixed stroke color.
        val tv = TypedValue()
        holder.itemView.context.theme.resolveAttribute(
            com.google.android.material.R.attr.colorOutline, tv, true
        )
        b.root.strokeColor = if (isSelected) Color.parseColor("#E94560") else tv.data
        // The thumbnail is cleared before the async load so a recycled holder does not keep
        // showing the previous row's image.
        b.thumbnail.setImageBitmap(null)

        when (videoItem) {
            is LiveFile -> {
                val file = videoItem.file
                // Integer division floors the size. A 1.5 MiB file shows "1 MB", and anything
                // under 1 MiB shows "0 MB".
                val mb = file.length() / (1024 * 1024)
                // Quality is decided only by whether "_HD_" appears in the file name.
                val isHd = file.name.contains("_HD_")
                val subtitle = "$mb MB  ·  ${if (isHd) "HD" else "SD"}"
                b.date.text = timeFormat.format(Date(videoItem.lastModified))
                b.size.text = subtitle
                b.size.setTextColor(Color.parseColor(if (isHd) "#E94560" else "#555566"))
                b.kind.text = "LIVE"
                b.kind.setBackgroundColor(Color.parseColor("#CC1A1A2E"))
                b.source.text = "LOCAL"
                b.source.setBackgroundColor(Color.parseColor("#CC334455"))
                bindThumbnail(holder, file.absolutePath, subtitle)
            }
            is MotionFile -> {
                val file = videoItem.file
                val mb = file.length() / (1024 * 1024)
                val isHd = file.name.contains("_HD_")
                val subtitle = "$mb MB  ·  ${if (isHd) "HD" else "SD"}"
                b.date.text = timeFormat.format(Date(videoItem.lastModified))
                b.size.text = subtitle
                b.size.setTextColor(Color.parseColor("#FF8C00"))
                b.kind.text = "MOTION"
                b.kind.setBackgroundColor(Color.parseColor("#CCFF8C00"))
                b.source.text = "LOCAL"
                b.source.setBackgroundColor(Color.parseColor("#CC334455"))
                bindThumbnail(holder, file.absolutePath, subtitle)
            }
            is MotionFileGroup -> {
                val files = videoItem.files
                // Lengths are summed before dividing. For example, three 0.6 MiB clips total 1.8
                // MiB and show "1 MB" rather than 0.
                val totalMb = files.sumOf { it.length() } / (1024 * 1024)
                // The shown range runs from the earliest to the latest modification time. minOf,
                // maxOf and first() all need files to be non-empty.
                val t0 = timeFormat.format(Date(files.minOf { it.lastModified() }))
                val t1 = timeFormat.format(Date(files.maxOf { it.lastModified() }))
                val subtitle = "${files.size} clips  ·  $totalMb MB"
                b.date.text = "$t0 — $t1"
                b.size.text = subtitle
                b.size.setTextColor(Color.parseColor("#FF8C00"))
                b.kind.text = "MOTION"
                b.kind.setBackgroundColor(Color.parseColor("#CCFF8C00"))
                b.source.text = "LOCAL"
                b.source.setBackgroundColor(Color.parseColor("#CC334455"))
                bindThumbnail(holder, files.first().absolutePath, subtitle)
            }
            is EncryptedFolder -> {
                val folder = videoItem.folder
                loadEncryptedThumb(holder, folder)
                // meta.txt is read as key=value lines. A line is kept only if splitting on "="
                // gives exactly two parts, a duplicate key keeps its last value, and an unreadable
                // file gives an empty map.
                val meta = runCatching { File(folder, "meta.txt").readText() }.getOrNull()
                    ?.lines()?.mapNotNull { val p = it.split("="); if (p.size == 2) p[0] to p[1] else null }
                    ?.toMap() ?: emptyMap()
                val type = meta["type"] ?: "ENC"
                val quality = meta["quality"]
                // Without a usable size entry, the length of video.atl is used, or 0 if that file
                // does not exist.
                val sizeBytes = meta["size"]?.toLongOrNull() ?: run {
                    val af = File(folder, "video.atl"); if (af.exists()) af.length() else 0L
                }
                val cloudId = runCatching { File(folder, "cloud.marker").readText() }.getOrNull()
                // Floating division keeps one decimal. For example, 1572864 bytes shows "1.5 MB",
                // with the separator following the default locale.
                val mb = sizeBytes / (1024.0 * 1024.0)
                val sizeStr = String.format("%.1f MB", mb)
                val qualitySuffix = if (quality != null) "  ·  $quality" else ""
                b.date.text = timeFormat.format(Date(videoItem.lastModified))
                // Cloud rows append the text of cloud.marker, or "Cloud" when that file cannot be
                // read.
                b.size.text = if (videoItem.isCloud) "$sizeStr$qualitySuffix  ·  ${cloudId ?: "Cloud"}" else "$sizeStr$qualitySuffix"
                b.size.setTextColor(Color.parseColor(if (quality == "HD") "#E94560" else "#555566"))
                b.kind.text = type
                // The type from meta.txt selects the badge color, and any type other than MOTION
                // or LIVE gets the third color.
                b.kind.setBackgroundColor(Color.parseColor(
                    when (type) { "MOTION" -> "#CCFF8C00"; "LIVE" -> "#CC1A1A2E"; else -> "#CC6600CC" }
                ))
                (activity.application as AtalaiApplication).getCloudRepository()
                // A cloud.pending file in the folder marks an unfinished cloud step, and
                // applyStatusBadge combines that flag with isCloud.
                val hasPending = File(folder, "cloud.pending").exists()
                activity.applyStatusBadge(b.source, videoItem.isCloud, hasPending)
            }
            is EncryptedFolderGroup -> {
                val folders = videoItem.folders
                // Use first folder as thumbnail
                loadEncryptedThumb(holder, folders.first())
                // Each folder contributes its size= value. A missing meta.txt, a missing line or a
                // non-numeric value counts as 0, since toLong's exception is caught by
                // runCatching. Unlike a single folder, there is no video.atl fallback here.
                val totalSize = folders.sumOf { f ->
                    runCatching { File(f, "meta.txt").readLines().firstOrNull { it.startsWith("size=") }?.substringAfter("=")?.toLong() }.getOrNull() ?: 0L
                }
                // Read quality from first folder's meta
                val quality = runCatching {
                    // Quality and the cloud marker come only from the first folder and are shown
                    // for the whole group.
                    File(folders.first(), "meta.txt").readLines().firstOrNull { it.startsWith("quality=") }?.substringAfter("=")
                }.getOrNull()
                val cloudId = runCatching { File(folders.first(), "cloud.marker").readText() }.getOrNull()
                val t0 = timeFormat.format(Date(folders.minOf { it.lastModified() }))
                val t1 = timeFormat.format(Date(folders.maxOf { it.lastModified() }))
                val sizeStr = String.format("%.1f MB", totalSize / (1024.0 * 1024.0))
                val qualitySuffix = if (quality != null) "  ·  $quality" else ""
                b.date.text = "$t0 — $t1"
                b.size.text = "${folders.size} clips  ·  $sizeStr$qualitySuffix${if (videoItem.isCloud) "  ·  ${cloudId ?: "Cloud"}" else ""}"
                b.size.setTextColor(Color.parseColor(if (quality == "HD") "#E94560" else "#555566"))
                b.kind.text = "MOTION"
                b.kind.setBackgroundColor(Color.parseColor("#CCFF8C00"))
                // The group shows as pending if any of its folders has cloud.pending. The check
                // stops at the first match.
                val hasPending = folders.any {
                    (activity.application as AtalaiApplication).getCloudRepository()
                    File(it, "cloud.pending").exists()
                }
                activity.applyStatusBadge(b.source, videoItem.isCloud, hasPending)
            }
        }

        // Selection / click on card
        holder.itemView.setOnLongClickListener {
            // Toggle selection on long press for any selectable item
            toggleSelection(position)
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }
        // A click passes the item to host even while a selection is active.
        b.root.setOnClickListener { host.invoke(videoItem) }
    }

    fun bindThumbnail(holder: ItemViewHolder, path: String, fallbackSubtitle: String) {
        // The path hash is stored as the view tag and checked again on the main thread, so only
        // the newest request for this holder sets the image.
        val tag = path.hashCode()
        holder.model.thumbnail.tag = tag
        activity.lifecycleScope.launch(Dispatchers.IO) {
            // Any failure while extracting the frame yields null, which leaves the thumbnail
            // empty.
            val bitmap = runCatching {
                val retriever = MediaMetadataRetriever()
                retriever.setDataSource(path)
                val frame = retriever.frameAtTime
                retriever.release()
                frame?.let {
                    // The frame is scaled to 320 px wide with its aspect ratio kept. For example,
                    // 1920x1080 becomes 320x180.
                    val scale = 320f / it.width
                    Bitmap.createScaledBitmap(it, 320, (it.height * scale).toInt(), true)
                }
            }.getOrNull()
            withContext(Dispatchers.Main) {
                if (holder.model.thumbnail.tag == tag)
                    holder.model.thumbnail.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * On a cache hit the bitmap is set at once and no coroutine starts. On a miss the view is
     * cleared and the frame is decrypted on the IO dispatcher.
     */
    fun loadEncryptedThumb(holder: ItemViewHolder, folder: File) {
        val safeTag = folder.absolutePath.hashCode()
        holder.model.thumbnail.tag = safeTag
        android.util.Log.d("VideoList", "loadEncryptedThumb: ${folder.name}")

        // Check in-memory cache first
        val cached = ThumbCache.get(folder.absolutePath)
        if (cached != null) {
            android.util.Log.d("VideoList", "  CACHE HIT ${cached.width}x${cached.height} for ${folder.name}")
            holder.model.thumbnail.setImageBitmap(cached)
            return
        }
        android.util.Log.d("VideoList", "  CACHE MISS for ${folder.name} (thumb.jpg=${File(folder, "thumb.jpg").exists()} thumb.atl=${File(folder, "thumb.atl").exists()})")
        holder.model.thumbnail.setImageBitmap(null)

        val app = activity.application as AtalaiApplication
        // The key manager is fetched on the calling thread before launching, and then passed into
        // decryptFrame.
        val keyManager = app.getKeyManager()
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val bmp = decryptFrame(folder, keyManager)
            withContext(Dispatchers.Main) {
                if (holder.model.thumbnail.tag == safeTag) {
                    holder.model.thumbnail.setImageBitmap(bmp)
                }
            }
        }
    }

    /**
     * The converted value is truncated toward zero. For example, 3 dp at density 1.5 gives 4 px.
     */
    fun dp(dp: Int): Int = (dp * activity.resources.displayMetrics.density).toInt()

    // ── Selection ─────────────────────────────────────────────────────────────

    fun toggleSelection(position: Int) {
        val item = items[position]
        // Header positions cannot be selected, so a long press on one is ignored.
        if (item !is VideoItem) return
        if (selectedPositions.contains(position)) selectedPositions.remove(position)
        else selectedPositions.add(position)
        // The first selection and the last deselection switch every row's checkbox and overlay.
        if (selectedPositions.size <= 1) notifyItemRangeChanged(0, itemCount) else notifyItemChanged(position)
        // selectionCallback.get() is called after every toggle, so it sees the updated set.
        selectionCallback.get()
    }

    fun clearSelection() {
        // Clearing empties the set first, so the rebind below hides every checkbox and restores
        // every overlay.
        selectedPositions.clear()
        // Rebinds every row, so each checkbox, overlay and stroke resets.
        notifyItemRangeChanged(0, itemCount)
        selectionCallback.get()
    }
}
