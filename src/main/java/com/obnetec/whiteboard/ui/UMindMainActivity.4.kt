package com.obnetec.whiteboard.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup.LayoutParams
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.obnetec.umind.base.UFilePicker
import com.obnetec.umind.entity.UserAction
import com.obnetec.umind.manager.ThreadManager
import com.obnetec.umind.manager.select.actionmenu.FormulaManager
import com.obnetec.umind.mvp.view.IMainView
import com.obnetec.umind.shape.FormShape
import com.obnetec.umind.util.LogUtils
import com.obnetec.whiteboard.R
import com.obnetec.whiteboard.common.MessageEvent
import com.obnetec.whiteboard.common.ProgressDialog
import com.obnetec.whiteboard.constant.Constant
import com.obnetec.whiteboard.ktx.AppUtilsTtx
import com.obnetec.whiteboard.ktx.scale
import com.obnetec.whiteboard.ui.base.BaseActivity
import com.obnetec.whiteboard.ui.documentcamera.DocumentCameraView
import com.obnetec.whiteboard.ui.officetool.OfficeBaseWebView
import com.obnetec.whiteboard.ui.officetool.OfficeType
import com.obnetec.whiteboard.ui.officetool.toFilterIntentType
import com.obnetec.whiteboard.ui.phet.PhetBaseView
import com.obnetec.whiteboard.ui.update.plugin.PluginManageDialog
import com.obnetec.whiteboard.ui.windows.CreateFormPopDialog
import com.obnetec.whiteboard.ui.windows.background.Background2Dialog
import com.obnetec.whiteboard.ui.windows.floatingWindow.FloatingType
import com.obnetec.whiteboard.ui.windows.shape.BaseShapeData
import com.obnetec.whiteboard.ui.windows.shape.ShapePopDialog
import com.dorrivan.lang.kit.LangKit
import com.dorrivan.urecord.ViewPosition
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutionException

class UMindMainActivity : BaseActivity(), IMainView {

   //<editor-fold desc="init">
   private var background2Dialog: Background2Dialog? = null

   private fun showFilePickerDialog(fileType: OfficeType) {
      val mimeTypes = fileType.toFilterIntentType()
      // The first MIME type is the primary type and the whole list is the filter. first() throws
      // on an empty list.
      UFilePicker.startActForPickFile(
         mimeTypes.first(),
         10,
         mimeTypes,
      )
   }

   private fun insetFromPhonePicture(filePath: String) {
      smartOpen(filePath)
   }

   private fun addPhetView(isOpen: Boolean) {
      if (isOpen) {
         // At most one PhetBaseView is kept. Removal finds it by a tag equal to its simple class
         // name.
         if (hasAddView(PhetBaseView::class.java.simpleName)) {
            return
         }
         val ppv = PhetBaseView(this)
         binding.containerView.addView(
            ppv, LayoutParams(
               LayoutParams.MATCH_PARENT,
               LayoutParams.MATCH_PARENT
            )
         )
      } else {
         if (hasAddView(PhetBaseView::class.java.simpleName)) {
            val oldView =
               binding.containerView.findViewWithTag<PhetBaseView>(PhetBaseView::class.java.simpleName)
            binding.containerView.removeView(oldView)
         }
      }
   }

   private fun addOfficeWebView(url: String) {
      // Every call adds a new web view. Each one removes itself through its own exit callback.
      val bb = OfficeBaseWebView(this)
      binding.containerView.addView(
         bb, LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
         )
      )
      bb.setOnClickExit {
         binding.containerView.removeView(it)
      }
      bb.setUrl(url)
   }

   private fun addPeriodicTableView() {
      val url = "https://tv.45all.com/periodic/"
      addOfficeWebView(url)
   }

   private fun doAiAction(event: MessageEvent.SetAiAction) {
      // Types other than 0, 1 and 2 are ignored.
      when (event.type) {
         0 -> whiteboard.setAiORC()
         1 -> whiteboard.setAiShape()
         2 -> whiteboard.setAiAutoDraw()
      }
   }

   private fun insertShapeDialog(shape: BaseShapeData) {
      // Only types 2 to 5 act here. Any other type does nothing.
      when (shape.type) {
         2 -> {
            insertSpecShape(shape)
         }

         3 -> {
            insertShapeDialog(3)
         }

         4 -> {
            insertShapeDialog(4)
         }

         5 -> {
            insertShapeDialog(5)
         }

      }
   }
   private fun insertShape(shape: BaseShapeData) {
      when (shape.type) {
         2 -> {
            insertSpecShape(shape)
         }

         3 -> {
            insertFormShape(3)
         }

         4 -> {
            insertFormShape(4)
         }

         5 -> {
            insertFormShape(5)
         }

         else -> {
            // Types other than 2 to 5 switch the board to drawing and store the chosen shape for
            // the next stroke, then clear menu highlights.
            binding.whiteboard.setStatus(drawWriteStatus())
            UserAction.shape = shape.shapeType_2
            clearSelectStatus()
         }
      }
   }
   private fun clearSelectStatus(){
      binding.mainToolsMenu.clearSelectStatus()
      binding.mainToolsLeftMenu.clearSelectStatus()
      binding.mainToolsRightMenu.clearSelectStatus()
   }
   private fun insertSpecShape(shape: BaseShapeData) {
      // The resource is decoded on the thread pool. Drawing is posted back with runOnUiThread
      // because the views are touched there.
      ThreadManager.getThreadPoolProxy().exeute(Runnable {
         val bitmap = BitmapFactory.decodeResource(resources, shape.baseShapeRes)
         // Scales to 20% on each axis, so a 1000×500 bitmap becomes 200×100.
         val bitmapScale = bitmap.scale(0.2f, 0.2f)
         runOnUiThread {
            // Centres the image on the root view. With a root width of 1920 and an image width of
            // 200, x = 960 - 100 = 860.
            val x = binding.root.width / 2f - (bitmapScale.width / 2f)
            val y = binding.root.height / 2f - (bitmapScale.height / 2f)
            binding.whiteboard.drawImageToCanvas(bitmapScale, x, y)
            selectSelStatus()
         }
      })
   }

   private fun insertFormShape(type: Int) {
      val shapePopDialog = CreateFormPopDialog(this)
      // 3, 4 and 5 anchor the popup to the top, left or right menu. For any other type, nothing is
      // shown, but the select listener is still set.
      when (type) {
         3 -> {
            shapePopDialog.showPop(binding.mainToolsMenu.findViewById(R.id.ll_insert))
         }

         4 -> {
            shapePopDialog.showLeft(binding.mainToolsLeftMenu.findViewById(R.id.ll_insert))
         }

         5 -> {
            shapePopDialog.showRight(binding.mainToolsRightMenu.findViewById(R.id.ll_insert))
         }
      }
      // History is recorded before the new FormShape is pushed, so the recorded state does not yet
      // contain it.
      shapePopDialog.setOnSelect { t, u ->
         binding.whiteboard.mShapeManager.makeHistory()
         val formShape = FormShape(t, u)
         binding.whiteboard.mShapeManager.push(formShape)
         binding.whiteboard.drawToSurface(binding.whiteboard.holder)
      }

   }

   private fun addMemoView(event: MessageEvent.Memo) {
      binding.whiteboard.drawImageToCanvas(event.bitmap, 200f, 200f)
      selectSelStatus()
   }

   private fun addCommentView() {

      val name = AppUtils.getAppPackageName()
      val x = binding.mainToolsMenu.x.toInt()
      val width = binding.mainToolsMenu.width
      val y = binding.mainToolsMenu.y.toInt()
      val height = binding.mainToolsMenu.height
      val mainFlowHeight = binding.mainToolsMenu.mainFlow.height
      val posX = (x + width)
      // Places the launched tool just right of the main menu, centred on its inner flow. For
      // example, with y = 100, height = 600 and mainFlow height 400, posY = 100 + 100 = 200, and
      // with x = 0 and width = 80, posX = 80.
      val posY: Int = y + (height - mainFlowHeight) / 2
      val viewPosition = ViewPosition(name, posX, posY, 1, 1)
      LogUtils.w(this.javaClass.simpleName,viewPosition.toString())
      val packageName = arrayOf(
         "com.dorrivan.annotation.v982",
         "com.dorrivan.annotation.v100",
         "com.dorrivan.annotation.v311d2",
         "com.dorrivan.annotation.v3588"
      )
      // Array order sets priority: the first installed package wins and the rest are not checked.
      var findPackage: String? = null
      for (appName in packageName) {
         if (AppUtils.isAppInstalled(appName)) {
            findPackage = appName
            break
         }
      }

      // When none of the listed packages is installed, the fallback app is launched without the
      // view position.
      if (findPackage == null) {
         AppUtils.launchApp("com.dazzleviewtech.annotation")
      } else {
         val intent = Intent()
         intent.setClassName(findPackage, "com.dorrivan.annotation.MainActivity")
         val extras = Bundle()
         extras.putParcelable("FROMOUTSIDESTART", viewPosition)
         intent.putExtras(extras)
         // The target activity starts in its own task rather than on top of this one.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
         startActivity(intent)
      }
   }

   internal fun selectSelStatus() {
      binding.mainToolsMenu.selectSel()
      binding.mainToolsLeftMenu.selectSel()
      binding.mainToolsRightMenu.selectSel()
   }

   private fun insertShapeDialog(type: Int) {
      val shapePopDialog = ShapePopDialog(this)
      when (type) {
         3 -> {
            shapePopDialog.showPop(binding.mainToolsMenu.findViewById(R.id.ll_insert))
         }

         4 -> {
            shapePopDialog.showLeft(binding.mainToolsLeftMenu.findViewById(R.id.ll_insert))
         }

         5 -> {
            shapePopDialog.showRight(binding.mainToolsRightMenu.findViewById(R.id.ll_insert))
         }
      }

   }

   private fun onToolsMenuItem(event: MessageEvent.ToolsItemEvent) {
      // Unlisted types are ignored. 100 and 102 lie outside the 0 to 20 run.
      when (event.type) {
         0 -> {
            addRulerView();
         }

         1 -> {
            addCompassesView();
         }

         2 -> {
            addTriangularView();
         }

         3 -> {
            addProtractorView();
         }

         4 -> {
            val uri = Uri.parse("https://bing.com/")
            smartOpen(uri, FloatingType.BROWSER)
         }

         5 -> {
            AppUtils.launchApp(Constant.isCalendar());
         }

         6 -> {
            smartOpen(Uri.EMPTY, FloatingType.DOC_CAM)
         }

         7 -> {
            AppUtilsTtx.launchApp("com.dorrivan.plug.curtain")
         }

         8 -> {
            AppUtils.launchApp(Constant.isCalculator());
         }

         9 -> {
            AppUtils.launchApp(Constant.isTimePiece());
         }

         10 -> {
            AppUtils.launchApp("com.dazzleviewtech.spotlight")
         }

         11 -> {
            addZoomView();
         }

         12 -> {
            AppUtils.launchApp(Constant.isVote());
         }

         13 -> {
            AppUtils.launchApp("com.dazzleviewtech.multiscreen")
         }

         14 -> {
            addSignalSourceView(event.extend);
         }

         15 -> {
            runOcrPage()
         }

         16 -> {
            AppUtils.launchApp(Constant.isCut());
         }

         17 -> {
            addRecord();
         }

         18 -> {
            // The reference is kept in the field after the dialog is shown.
            background2Dialog =
               Background2Dialog().apply { showNow(supportFragmentManager, Background2Dialog.TAG) }
         }

         19 -> {
            addCommentView()
         }

         102 -> {
            smartOpen(Uri.EMPTY, FloatingType.AI)
         }

         20 -> {
            val shapePopDialog = ShapePopDialog(this)
            shapePopDialog.showPop(binding.mainToolsMenu.findViewById(R.id.ll_insert))
         }

         100 -> {
            PluginManageDialog().show(this.supportFragmentManager, "PluginManageDialog")
         }

      }
   }

   private fun runOcrPage() {
      val pd = ProgressDialog(this)
      pd.show()
      pd.setText(LangKit.getString("status_load"))
      FormulaManager.onPageBitmap2Formula { re, rs ->
         if (re) {
            // An empty result ends early, so each early return dismisses the dialog itself because
            // the final dismiss is skipped.
            if (rs.isEmpty()) {
               ToastUtils.showLong("Not things")
               if(pd.isShowing)pd.dismiss()
               return@onPageBitmap2Formula
            }
            // The name comes from the current time in milliseconds. Two saves in the same
            // millisecond write to one file.
            val file = saveStringToCache(System.currentTimeMillis().toString() + ".md", rs)
            if (file == null) {
               if(pd.isShowing)pd.dismiss()
               return@onPageBitmap2Formula
            }
            LogUtils.w("UMindMainActivity",rs)
            com.blankj.utilcode.util.LogUtils.w(file.readText())
            val uri = Uri.fromFile(file)
            smartOpen(uri)
         } else {
            val s = LangKit.getString("ocr_curr_page_error")
            ToastUtils.showLong(s)
         }
         // Reached on both the success and the failure path. The isShowing guard stops a second
         // dismiss.
         if(pd.isShowing)pd.dismiss()
      }
   }

   private fun saveStringToCache(fileName: String, content: String): File? {
      val cacheDir = Utils.getApp().cacheDir
      val file = File(cacheDir, fileName)

      try {
         // FileOutputStream truncates any existing file. use closes the stream even if write
         // throws, and toByteArray encodes as UTF-8.
         FileOutputStream(file).use { outputStream ->
            outputStream.write(content.toByteArray())
         }
         return file
      } catch (e: IOException) {
         e.printStackTrace()
      }
      return null
   }

   private fun addRecord() {
      val name = AppUtils.getAppPackageName()
      val x = binding.mainToolsMenu.x.toInt()
      val width = binding.mainToolsMenu.width
      val y = binding.mainToolsMenu.y.toInt()
      val height = binding.mainToolsMenu.height
      val mainFlowHeight = binding.mainToolsMenu.mainFlow.height
      val posX = (x + width)
      // Same placement as the comment tool. posX is the menu's right edge, and posY is offset by
      // half the space the menu has beyond mainFlow.
      val posY: Int = y + (height - mainFlowHeight) / 2
      val viewPosition = ViewPosition(name, posX, posY, 1, 1)
      LogUtils.w(this.javaClass.simpleName,viewPosition.toString())
      val packageName = arrayOf(
         "com.dorrivan.urecord.v982",
         "com.dorrivan.urecord.v100",
         "com.dorrivan.urecord.v311d2",
         "com.dorrivan.urecord.v3588"
      )
      var findPackage: String? = null
      for (appName in packageName) {
         if (AppUtils.isAppInstalled(appName)) {
            findPackage = appName
            break
         }
      }

      // The fallback launch carries no position extras.
      if (findPackage == null) {
         AppUtils.launchApp("com.dazzlewisdom.screenrec")
      } else {
         val intent = Intent()
         intent.setClassName(findPackage, "com.dorrivan.urecord.MainActivity")
         val extras = Bundle()
         extras.putParcelable("FROMOUTSIDESTART", viewPosition)
         intent.putExtras(extras)
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
         startActivity(intent)
      }
   }
   //</editor-fold>

   //<editor-fold desc="DocumentCamera">
   @Throws(InterruptedException::class, ExecutionException::class)
   private fun addDocumentCamera() {
      // Only one DocumentCameraView is added. Its exit callback removes it.
      if (hasAddView(DocumentCameraView::class.java.simpleName)) {
         return
      }
      val ds = DocumentCameraView(this)
      binding.containerView.addView(
         ds, LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.MATCH_PARENT
         )
      )
      ds.setOnClickExit {
         binding.containerView.removeView(it)
      }
   }
   //</editor-fold>

}
