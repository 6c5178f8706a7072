/*
 * Holds one page of comments with its total count and the cursors for the previous and next pages,
 * and carries it through a Parcel. writeToParcel and CREATOR handle the same fields in the same
 * order: total_number, previous_cursor, next_cursor, then the typed comment list.
 */
package com.bravinix.luna.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bravinix.luna.utils.ObjectToStringUtility;

import java.util.ArrayList;
import java.util.List;

public class CommentListBean implements Parcelable
{
	/**
	 * 该组评论列表
	 */
	private List<CommentBean> comments;
	/**
	 * 这组评论的总数
	 */
	private long total_number;// 总数
	/**
	 * 前一页的游标，可使用此游标向前翻页，返回当前的评论列表
	 */
	private long previous_cursor;// 前页游标
	/**
	 * 下一页的游标，可使用此游标向后翻页，返回下一页的评论列表
	 */
	private long next_cursor;// 后页游标

	public CommentListBean()
	{
		// A new bean starts with an empty list and all three numbers at zero, so getSize returns 0
		// before anything is set.
		comments = new ArrayList<CommentBean>();
		previous_cursor = 0;
		next_cursor = 0;
		total_number = 0;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i)
	{
		// The order must match createFromParcel exactly; swapping two longs would still read
		// without error but give wrong values.
		dest.writeLong(total_number);
		dest.writeLong(previous_cursor);
		dest.writeLong(next_cursor);
		dest.writeTypedList(comments);
	}

	public static final Parcelable.Creator<CommentListBean> CREATOR = new Parcelable.Creator<CommentListBean>()
	{

		@Override
		public CommentListBean createFromParcel(Parcel p)
		{
			CommentListBean co = new CommentListBean();
			co.total_number = p.readLong();
			co.previous_cursor = p.readLong();
			co.next_cursor = p.readLong();
			// readTypedList fills the list it is given, so a fresh list is made first.
			co.comments = new ArrayList<CommentBean>();
			p.readTypedList(co.comments, CommentBean.CREATOR);

			return co;
		}

		@Override
		public CommentListBean[] newArray(int size)
		{
			return new CommentListBean[size];
		}

	};

	public List<CommentBean> getcomments()
	{
		return comments;
	}

	public void setcomments(List<CommentBean> comments)
	{
		this.comments = comments;
	}

	public int getSize()
	{
		return comments.size();
	}

	public CommentBean getItem(int i)
	{
		return getcomments().get(i);
	}

	public List<CommentBean> getItemList()
	{
		return getcomments();
	}

	public long getPrevious_cursor()
	{
		return previous_cursor;
	}

	/**
	 * The int argument is widened to the long field, so a cursor above Integer.MAX_VALUE cannot be
	 * set through this setter.
	 */
	public void setPrevious_cursor(int previous_cursor)
	{
		this.previous_cursor = previous_cursor;
	}

	public long getNext_cursor()
	{
		return next_cursor;
	}

	public void setNext_cursor(int next_cursor)
	{
		this.next_cursor = next_cursor;
	}

	public long getTotal_number()
	{
		return total_number;
	}

	public void setTotal_number(int total_number)
	{
		this.total_number = total_number;
	}

	@Override
	public String toString()
	{
		return ObjectToStringUtility.toString(this);
	}
}
