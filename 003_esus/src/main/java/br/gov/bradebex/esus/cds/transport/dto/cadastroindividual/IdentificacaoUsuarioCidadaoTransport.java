/*
 * Identification block of an individual record, as a Lombok bean. It holds documents (CNS, CPF,
 * NIS), names with their "unknown" flags, birth and nationality data, contact, area and aldeia
 * data. Codes are Long ids, while documents, phones and microArea are Strings, so leading zeros
 * are kept.
 */
package br.gov.bradebex.esus.cds.transport.dto.cadastroindividual;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class IdentificacaoUsuarioCidadaoTransport {

	private String cnsCidadao;

	private String cpfCidadao;

	private String cnsResponsavelFamiliar;

	private String cpfResponsavelFamiliar;

	private String nomeCidadao;

	private String nomeSocial;

	private String numeroNisPisPasep;

	private String nomeMaeCidadao;

	private Boolean desconheceNomeMae;

	private String nomePaiCidadao;

	private Boolean desconheceNomePai;

	private Date dataNascimentoCidadao;

	private Long sexoCidadao;

	private Long racaCorCidadao;

	private Long etnia;

	private Long nacionalidadeCidadao;

	private Long paisNascimento;

	private String codigoIbgeMunicipioNascimento;

	private Date dtNaturalizacao;

	private String portariaNaturalizacao;

	private Date dtEntradaBrasil;

	private String telefoneCelular;

	private String emailCidadao;

	private String microArea;

	private Boolean stForaArea;

	private Boolean statusEhResponsavel;

	/**
	 * The no-CPF flag and its justification id are not tied to cpfCidadao by this class.
	 */
	private Boolean stCidadaoNaoPossuiCpf;

	private Long justificativaCidadaoNaoPossuiCpf;

	private String numeroDnv;

	private Long estadoCivil;

	private Long tipoSanguineo;

	private Boolean stCidadaoAldeado;

	private Long aldeia;

	private Long dsei;

	private Long poloBase;
}
