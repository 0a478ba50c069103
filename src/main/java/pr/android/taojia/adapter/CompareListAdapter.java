/*
 * Adapter that fills list_compare_item rows: four texts from pvname, fname, price and price_date,
 * a star image drawn from grade, and mail, invoice and seller-type icons chosen from string flags.
 * It keeps the context so that setStars can decode the star bitmaps.
 */
package pr.android.taojia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import pr.android.taojia.R;
import pr.android.taojia.util.ImageUtil;

public class CompareListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mList;
	
	public CompareListAdapter(Context context, List<Map<String, Object>> myMmsList)
	{
		this.mContext = context;
	    this.mList = myMmsList;
	    this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return this.mList == null ? 0 : this.mList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mList == null && this.mList.size()> 0 ? null : this.mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
	    if (convertView == null)
	    {
	        view = this.mInflater.inflate(R.layout.list_compare_item, null);
	    }
	    
	    TextView mDetailItemText1 = (TextView) view.findViewById(R.id.detailitem_text1);
	    TextView mDetailItemText3 = (TextView) view.findViewById(R.id.detailitem_text3);
	    TextView mDetailItemText2 = (TextView) view.findViewById(R.id.detailitem_text2);
	    TextView mDetailItemText4 = (TextView) view.findViewById(R.id.price_date);
	    ImageView imgSellerCategory = (ImageView) view.findViewById(R.id.seller_category_img);
	    ImageView mMail = (ImageView) view.findViewById(R.id.mail);
	    ImageView mInvoice = (ImageView) view.findViewById(R.id.invoice);
	    ImageView mStars = (ImageView) view.findViewById(R.id.stars);
	    
	    // Every key except grade must be present, since a missing one makes toString throw outside
	    // any try.
	    Map<String, Object> map = mList.get(position);
	    mDetailItemText1.setText(map.get("pvname").toString());
	    mDetailItemText3.setText(map.get("fname").toString());
	    mDetailItemText2.setText(map.get("price").toString());
	    mDetailItemText4.setText(map.get("price_date").toString());
	    // Starts at 0, so a missing or non-numeric grade, whose exception is caught below, draws
	    // the rating for 0; "4.5" gives 4.5.
	    float marks = 0f;
	    try {
	    	marks = Float.parseFloat(map.get("grade").toString());
	    } catch (Exception e) {
			e.printStackTrace();
		}
	    setStars(mContext, mStars, marks);
	    
	    mMail.setVisibility(View.VISIBLE);
	    // Only the text "true" picks the full icon. A Boolean true also prints as "true", while
	    // "TRUE" or "1" picks mail_no.
	    if(map.get("free_mail").toString().equals("true"))
	    	mMail.setImageResource(R.drawable.mail);
	    else
	    	mMail.setImageResource(R.drawable.mail_no);
	    
	    mInvoice.setVisibility(View.VISIBLE);
	    if(map.get("has_invoice").toString().equals("true"))
	    	mInvoice.setImageResource(R.drawable.invoice);
	    else
	    	mInvoice.setImageResource(R.drawable.invoice_no);
	    
	    // Made visible again because a reused row may have been hidden by the last branch below.
	    imgSellerCategory.setVisibility(View.VISIBLE);
	    // Exact, case-sensitive matches: "MALL" and "PERSONAL" pick icons, and anything else hides
	    // the image.
	    if(map.get("mall_type").toString().equals("MALL")){
	    	imgSellerCategory.setImageResource(R.drawable.seller_mall);
	    }else if(map.get("mall_type").toString().equals("PERSONAL")){
	    	imgSellerCategory.setImageResource(R.drawable.seller_personal);
	    }else{//默认不显示，防止显示默认图片
	    	imgSellerCategory.setVisibility(View.GONE);
	    }
	    
	    return view;
	}
	
	/**
	 * Decodes both star bitmaps on every call, so once per bound row. ImageUtil.getRatingByMarks
	 * builds the rating bitmap from marks and the two stars, and that bitmap is set on imageView.
	 */
	public void setStars(Context context, ImageView imageView, float marks) {

        Bitmap yellowStar = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_full);
        Bitmap blankStar = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_empty);
        Bitmap rating = ImageUtil.getRatingByMarks(marks, yellowStar, blankStar);
        imageView.setImageBitmap(rating);
    }
}
