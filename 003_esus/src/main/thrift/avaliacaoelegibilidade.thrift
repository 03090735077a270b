// Ficha de avaliação de elegibilidade (FAE).
include "common.thrift"

namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.avaliacaoelegibilidade

struct FichaAvaliacaoElegibilidadeThrift {
	1: optional common.VariasLotacoesHeaderThrift headerTransport;
	2: optional string uuidFicha;
	3: optional i32 tpCdsOrigem;
	4: optional i64 turno;
	5: optional string cnsCidadao;
	6: optional string cpfCidadao;
	7: optional bool stCidadaoNaoPossuiCpf;
	8: optional i64 justificativaCidadaoNaoPossuiCpf;
	9: optional string nomeCidadao;
	10: optional string nomeSocialCidadao;
	11: optional i64 dataNascimentoCidadao;
	12: optional i64 sexoCidadao;
	13: optional i64 racaCorCidadao;
	14: optional i64 etnia;
	15: optional string numeroNisPisPasep;
	16: optional string nomeMaeCidadao;
	17: optional bool desconheceNomeMae;
	18: optional string nomePaiCidadao;
	19: optional bool desconheceNomePai;
	20: optional i64 nacionalidadeCidadao;
	21: optional i64 paisNascimento;
	22: optional string codigoIbgeMunicipioNascimento;
	23: optional i64 dtNaturalizacao;
	24: optional string portariaNaturalizacao;
	25: optional i64 dtEntradaBrasil;
	26: optional string emailCidadao;
	27: optional common.EnderecoLocalPermanenciaThrift endereco;
	28: optional i64 atencaoDomiciliarProcedencia;
	29: optional list<i64> condicoesAvaliadas;
	30: optional string cid10Principal;
	31: optional string cid10SecundarioUm;
	32: optional string cid10SecundarioDois;
	33: optional i64 atencaoDomiciliarModalidade;
	34: optional i64 conclusaoDestinoElegivel;
	35: optional list<i64> conclusaoDestinoInelegivel;
	36: optional string cnsCuidador;
	37: optional string cpfCuidador;
	38: optional i64 cuidadorCidadao;
}
