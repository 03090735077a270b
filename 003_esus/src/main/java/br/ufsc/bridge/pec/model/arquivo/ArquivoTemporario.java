/*
 * JPA entity for tb_arquivo_temporario: a report file generated for a user. It holds the file's
 * identifier kind, its format, its status and its creation time, and the file bytes are kept in
 * the same row.
 */
package br.ufsc.bridge.pec.model.arquivo;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import lombok.Getter;
import lombok.Setter;

/**
 * Um arquivo de relatório gerado para um usuário: enquanto é gerado fica PROCESSANDO, depois
 * PRONTO com o conteúdo ou em erro.
 */
@Entity
@Table(name = "tb_arquivo_temporario")
@Getter
@Setter
public class ArquivoTemporario {

	/**
	 * The id comes from seq_tb_arquivo_temporario with allocationSize 1, one sequence value per
	 * insert.
	 */
	@Id
	@SequenceGenerator(name = "seq_tb_arquivo_temporario", sequenceName = "seq_tb_arquivo_temporario", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "seq_tb_arquivo_temporario")
	@Column(name = "co_seq_arquivo_temporario")
	private Long id;

	/**
	 * Only the user's id is stored, with no association to a user entity.
	 */
	@Column(name = "co_usuario")
	private Long usuarioId;

	/**
	 * The identifier, format and status enums are all stored by constant name, so renaming a
	 * constant leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "tp_identificador")
	private ArquivoTemporarioIdentificadorEnum identificador;

	@Enumerated(EnumType.STRING)
	@Column(name = "tp_formato")
	private ArquivoTemporarioFormatoEnum formato;

	@Enumerated(EnumType.STRING)
	@Column(name = "tp_status")
	private ArquivoTemporarioStatusEnum status;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "dt_criacao")
	private Date dataCriacao;

	/**
	 * The whole generated content as one byte array; formato tells how to read it.
	 */
	@Column(name = "im_arquivo")
	private byte[] arquivo;
}
